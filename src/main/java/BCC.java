import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigInteger;

import javax.swing.ButtonGroup;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import Hash.HashException;
import Hash.SHA256;

public class BCC extends JFrame implements MouseListener
  {
  static Color blauw = new Color(215,228,255);
  static Color groen = new Color(215,245,215);
  static Color rood = new Color(200,0,0);
  static Color zwart = Color.BLACK;
  static Font tfFont = new Font(Font.MONOSPACED,Font.PLAIN,12);
  // The curve is y^2 = x^3 + 7 mod p.
  static final BigInteger p = new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFC2F",16);
  static final BigInteger SEVEN = BigInteger.valueOf(7);
  static final int DECIMAL = 10;
  static final int HEXADECIMAL = 16;
  static final int COMPRESSED = 0;
  static final int UNCOMPRESSED = 1;
  static final String infinity = "infinity";
  // The form in which all number fields are read and written.
  static int numberForm = HEXADECIMAL;
  int compressed = COMPRESSED;
  JLabel status;
  BCCPoint P;
  BCCScalar h;
  JTextField message;
  public BCC()
    {
    super("BraboCoin Curve");
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    setSize(800,300);
    JDesktopPane desktop = new JDesktopPane();
    add(desktop,BorderLayout.CENTER);
    status = new JLabel();
    status.setPreferredSize(new Dimension(0,20));
    add(status,BorderLayout.SOUTH);
    JMenuBar mb = new JMenuBar();
    JMenu mf = new JMenu("Number form");
    ButtonGroup gf = new ButtonGroup();
    radioItem(mf,gf,"Decimal",numberForm == DECIMAL).addActionListener(e -> setNumberForm(DECIMAL));
    radioItem(mf,gf,"Hexadecimal",numberForm == HEXADECIMAL).addActionListener(e -> setNumberForm(HEXADECIMAL));
    mb.add(mf);
    JMenu mc = new JMenu("Compression");
    ButtonGroup gc = new ButtonGroup();
    radioItem(mc,gc,"Compressed",true).addActionListener(e -> setCompression(COMPRESSED));
    radioItem(mc,gc,"Uncompressed",false).addActionListener(e -> setCompression(UNCOMPRESSED));
    mb.add(mc);
    setJMenuBar(mb);
    BCCFrame fp = new BCCFrame("Point",760,85,10,10,this);
    // The panels place themselves by changeBounds.
    fp.setLayout(null);
    P = new BCCPoint(fp,"P");
    fp.getContentPane().addComponentListener(new ComponentAdapter()
      {
      public void componentResized(ComponentEvent e)
        {
        P.changeBounds(0,0,e.getComponent().getWidth(),55);
        }
      });
    desktop.add(fp);
    fp.setVisible(true);
    BCCFrame fh = new BCCFrame("SHA-256",760,90,10,105,this);
    fh.setLayout(null);
    JLabel lm = new JLabel("m");
    lm.setBounds(5,5,30,20);
    fh.add(lm);
    // The message is plain text, no number field: the switches leave it alone.
    message = new JTextField();
    fh.add(message);
    message.addActionListener(e -> hashMessage());
    h = new BCCScalar(fh,"h");
    fh.getContentPane().addComponentListener(new ComponentAdapter()
      {
      public void componentResized(ComponentEvent e)
        {
        int mx = e.getComponent().getWidth();
        message.setBounds(35,5,mx-40,20);
        h.changeBounds(0,30,mx,30);
        }
      });
    desktop.add(fh);
    fh.setVisible(true);
    // The generator G of the curve.
    BigInteger gx = new BigInteger("79BE667EF9DCBBAC55A06295CE870B07029BFCDB2DCE28D959F2815B16F81798",HEXADECIMAL);
    BigInteger gy = new BigInteger("483ADA7726A3C4655DA4FBFC0E1108A8FD17B448A68554199C47D08FFB10D4B8",HEXADECIMAL);
    P.setPoint(compress(gx.toString(numberForm),gy.toString(numberForm)),"");
    }
  private static JRadioButtonMenuItem radioItem(JMenu menu,ButtonGroup group,String naam,boolean selected)
    {
    JRadioButtonMenuItem item = new JRadioButtonMenuItem(naam,selected);
    group.add(item);
    menu.add(item);
    return item;
    }
  void setNumberForm(int newform)
    {
    // A second conversion would read the text in the wrong base.
    if (newform == numberForm) return;
    numberForm = newform;
    try
      {
      P.resetNumberForm(newform);
      }
    catch (Exception e)
      {
      log(e.getMessage());
      }
    try
      {
      h.resetNumberForm(newform);
      }
    catch (Exception e)
      {
      log(e.getMessage());
      }
    }
  void setCompression(int newcompressed)
    {
    if (newcompressed == compressed) return;
    compressed = newcompressed;
    try
      {
      P.resetCompression(newcompressed);
      }
    catch (Exception e)
      {
      log(e.getMessage());
      }
    }
  /**
   * Puts the SHA-256 digest of the message into h, as a non-negative number.
   */
  void hashMessage()
    {
    try
      {
      h.setScalar(new BigInteger(1,new SHA256().hash(message.getText())).toString(numberForm));
      }
    catch (HashException e)
      {
      log(e.getMessage());
      }
    }
  /**
   * (2 + (y mod 2))*2^256 + x, written in the current number form.
   */
  static String compress(String x,String y)
    {
    BigInteger ix = new BigInteger(x,numberForm);
    BigInteger iy = new BigInteger(y,numberForm);
    return BigInteger.valueOf(iy.testBit(0) ? 3 : 2).shiftLeft(256).add(ix).toString(numberForm);
    }
  /**
   * x = c mod 2^256, and the square root y of x^3 + 7 (p = 3 mod 4) whose parity is bit 256 of c.
   * An x with no point on the curve gives a y that is not checked here.
   */
  static String[] decompress(String c)
    {
    BigInteger ic = new BigInteger(c,numberForm);
    BigInteger x = ic.mod(BigInteger.ONE.shiftLeft(256));
    BigInteger y = x.pow(3).add(SEVEN).modPow(p.add(BigInteger.ONE).shiftRight(2),p);
    if (y.testBit(0) != ic.testBit(256)) y = p.subtract(y);
    return new String[] {x.toString(numberForm),y.toString(numberForm)};
    }
  /**
   * Gives {null, null} for the point at infinity; uncompressed, each field equal to infinity
   * gives null on its own.
   */
  BigInteger[] readPoint(BCCPoint pt,String name) throws Exception
    {
    String x = pt.tfx.getText();
    String y = pt.tfy.getText();
    try
      {
      if (compressed == COMPRESSED)
        {
        if (x.equals(infinity)) return new BigInteger[] {null,null};
        String[] uc = decompress(x);
        x = uc[0];
        y = uc[1];
        }
      return new BigInteger[] {x.equals(infinity) ? null : new BigInteger(x,numberForm),y.equals(infinity) ? null : new BigInteger(y,numberForm)};
      }
    catch (NumberFormatException e)
      {
      throw new Exception(name + " is no number in the chosen form (" + e.getMessage() + ")");
      }
    }
  void log(String message)
    {
    status.setText(message);
    }
  /**
   * A click in a number field selects its whole value, ready to copy.
   */
  public void mouseClicked(MouseEvent e)
    {
    ((JTextField) e.getSource()).selectAll();
    }
  public void mousePressed(MouseEvent e)
    {
    }
  public void mouseReleased(MouseEvent e)
    {
    }
  public void mouseEntered(MouseEvent e)
    {
    }
  public void mouseExited(MouseEvent e)
    {
    }
  public static void main(String[] args)
    {
    SwingUtilities.invokeLater(() -> new BCC().setVisible(true));
    }
  }
