/*
 * Edits one curve point and keeps its display and colour in step with its value. Each edit to
 * either text field reruns processInfinity and then pointOnCurve. pointOnCurve reads the point
 * through the owning BCC, colours both fields black if it lies on the curve and red if not, and
 * logs the result. resetNumberForm rewrites the text between decimal and hexadecimal.
 * resetCompression switches between one compressed field and a visible x/y pair. The frame's BCC
 * parent serves as mouse listener, point reader and log for every field.
 */
import java.math.BigInteger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class BCCPoint extends JPanel implements DocumentListener
  {
  /**
   * lbx shows "[c]" in compressed mode and "x:" otherwise; lby is blank or "y:".
   */
  JLabel lb,lbx,lby;
  JTextField tfx,tfy;
  BCCFrame parent;
  public BCCPoint(BCCFrame p,String naam)
    {
    setLayout(null);
    setBackground(BCC.blauw);
    parent = p;
    // The panel adds itself to its frame, so callers only construct it.
    parent.add(this);
    lb = new JLabel(naam);
    lb.setBounds(5,0,20,20);
    add(lb);
    lbx = new JLabel("[c]");
    lbx.setBounds(18,5,30,20);
    add(lbx);
    lby = new JLabel("");
    lby.setBounds(18,30,30,20);
    add(lby);
    tfx = new JTextField();
    add(tfx);
    tfx.addMouseListener(parent.parent);
    tfx.getDocument().addDocumentListener(this);
    tfx.setFont(BCC.tfFont);
    tfx.setHorizontalAlignment(JTextField.LEADING);
    tfx.setForeground(BCC.rood);
    tfy = new JTextField();
    add(tfy);
    tfy.addMouseListener(parent.parent);
    tfy.getDocument().addDocumentListener(this);
    tfy.setFont(BCC.tfFont);
    tfy.setHorizontalAlignment(JTextField.LEADING);
    // Hidden at first because the panel starts in compressed mode, where tfx alone holds the
    // point.
    tfy.setVisible(false);
    tfy.setForeground(BCC.rood);
    }
  /**
   * The fields start at 35 px, leaving room for the labels, and end 5 px short of the right edge:
   * mx = 300 gives fields 260 px wide.
   */
  public void changeBounds(int x,int y, int mx, int my)
    {
    setBounds(x,y,mx,my);
    tfx.setBounds(35,5,mx-40,20);
    tfy.setBounds(35,30,mx-40,20);
    }
  public void setPoint(String x,String y)
    {
    tfx.setText(x);
    tfx.setCaretPosition(0);
    tfx.requestFocusInWindow();
    tfy.setText(y);
    tfy.setCaretPosition(0);
    tfy.requestFocusInWindow();
    // Listener checks can run while x is new and y is still old; this call checks the finished
    // pair.
    pointOnCurve();
    }
  public void pointOnCurve()
    {
    try
      {
      // A point with only one null coordinate is not on the curve.
      BigInteger integ[] = parent.parent.readPoint(this,"some point");
      // point at infinity, or y^2 - x^3 == 7 (mod p)
      if ((integ[0]==null && integ[1]==null) || (integ[0]!=null && integ[1]!=null && integ[1].multiply(integ[1]).subtract(integ[0].multiply(integ[0]).multiply(integ[0])).mod(BCC.p).compareTo(BCC.SEVEN) == 0))
        {
        tfx.setForeground(BCC.zwart);
        tfy.setForeground(BCC.zwart);
        parent.parent.log("");
        }
      else 
        {
        tfx.setForeground(BCC.rood);
        tfy.setForeground(BCC.rood);
        parent.parent.log("Points in red are not on the BraboCoin Curve...");
        }
      }
    catch (Exception e)
      {
      // On a read failure only the message is logged, and the field colours stay as they were.
      parent.parent.log(e.getMessage());
      }
    }
  /**
   * The radix is taken as the opposite of newform: switching to DECIMAL parses the text as
   * hexadecimal, so "ff" becomes "255". Empty and infinity fields are skipped. x is rewritten
   * before y is parsed, so a NumberFormatException on y comes after x is already converted.
   */
  public void resetNumberForm(int newform) throws NumberFormatException
    {
    BigInteger integ;
    String x = tfx.getText();
    String y = tfy.getText();
    if (!(x.length()>0) || x.equals(BCC.infinity))
      {
      }
    else if (newform == BCC.DECIMAL)
      {
      integ = new BigInteger(x,BCC.HEXADECIMAL);
      tfx.setText(integ.toString(BCC.DECIMAL));
      // Caret at 0 scrolls a long number back to its first digits.
      tfx.setCaretPosition(0);
      tfx.requestFocusInWindow();
      }
    else if (newform == BCC.HEXADECIMAL)
      {
      integ = new BigInteger(x,BCC.DECIMAL);
      tfx.setText(integ.toString(BCC.HEXADECIMAL));
      tfx.setCaretPosition(0);
      tfx.requestFocusInWindow();
      }
    if (!(y.length()>0) || y.equals(BCC.infinity))
     {
     }
   else if (newform == BCC.DECIMAL)
      {
      integ = new BigInteger(y,BCC.HEXADECIMAL);
      tfy.setText(integ.toString(BCC.DECIMAL));
      tfy.setCaretPosition(0);
      tfy.requestFocusInWindow();
      }
    else if (newform == BCC.HEXADECIMAL)
      {
      integ = new BigInteger(y,BCC.DECIMAL);
      tfy.setText(integ.toString(BCC.HEXADECIMAL));
      tfy.setCaretPosition(0);
      tfy.requestFocusInWindow();
      }
    }
  /**
   * Labels and visibility change first. The value is converted only when x is non-empty and
   * neither field holds infinity: BCC.compress packs x and y into tfx, and BCC.decompress splits
   * tfx back into x and y.
   */
  public void resetCompression(int newcompressed) throws Exception
    {
    String x = tfx.getText();
    String y = tfy.getText();
    if (newcompressed == BCC.COMPRESSED)
      {
      lbx.setText("[c]");
      lby.setText("");
      tfy.setVisible(false);
      }
    if (newcompressed == BCC.UNCOMPRESSED)
      {
      lbx.setText("x:");
      lby.setText("y:");
      // A point at infinity keeps tfy hidden even in uncompressed mode.
      tfy.setVisible(!(x.equals(BCC.infinity) && y.equals(BCC.infinity)));
      }
    if (!(x.length()>0) || x.equals(BCC.infinity) || y.equals(BCC.infinity))
      {
      }
    else if (newcompressed == BCC.COMPRESSED)
      {
      tfx.setText(BCC.compress(x,y));
      tfx.setCaretPosition(0);
      tfx.requestFocusInWindow();
      tfy.setText("");
      }
    else if (newcompressed == BCC.UNCOMPRESSED)
      {
      String[] uc = BCC.decompress(x);
      tfx.setText(uc[0]);
      tfx.setCaretPosition(0);
      tfx.requestFocusInWindow();
      tfy.setText(uc[1]);
      tfy.setCaretPosition(0);
      tfy.requestFocusInWindow();
      } 
    }
  /**
   * Infinity means both fields hold BCC.infinity; then only tfx stays shown.
   */
  private void processInfinity()
    {
    if (tfx.getText().equals(BCC.infinity) && tfy.getText().equals(BCC.infinity))
      {
      lbx.setVisible(false);
      lby.setVisible(false);
      tfy.setVisible(false);
      }
    else
      {
      lbx.setVisible(true);
      lby.setVisible(true);
      if (parent.parent.compressed == BCC.UNCOMPRESSED) tfy.setVisible(true);
      }
    }
  public void insertUpdate(DocumentEvent e)
    {
    processInfinity();
    pointOnCurve();
    }
  public void removeUpdate(DocumentEvent e)
    {
    processInfinity();
    pointOnCurve();
    }
  /**
   * Plain-text fields get no attribute changes, so this is left empty.
   */
  public void changedUpdate(DocumentEvent e)
    {
    }
  }
