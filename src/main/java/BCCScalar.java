/*
 * Green panel holding one scalar text field; it adds itself to its frame and sends mouse events to
 * the frame's BCC owner.
 */
import java.math.BigInteger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BCCScalar extends JPanel
  {
  JLabel lb;
  JTextField tf;
  public BCCScalar(BCCFrame p,String naam)
    {
    setLayout(null);
    setBackground(BCC.groen);
    p.add(this);
    lb = new JLabel(naam);
    lb.setBounds(5,5,30,20);
    add(lb);
    tf = new JTextField();
    add(tf);
    tf.addMouseListener(p.parent);
    tf.setFont(BCC.tfFont);
    tf.setHorizontalAlignment(JTextField.LEADING);
    }
  public void changeBounds(int x,int y, int mx, int my)
    {
    setBounds(x,y,mx,my);
    tf.setBounds(35,5,mx-40,20);
    }
  /**
   * Like the point version, this parses the text in the opposite radix: switching to HEXADECIMAL
   * turns "255" into "ff". Empty text and infinity are left unchanged, and invalid text throws.
   */
  public void resetNumberForm(int newform) throws NumberFormatException
    {
    BigInteger integ;
    String s = tf.getText();
    if (!(s.length()>0) || s.equals(BCC.infinity))
      {
      }
    else if (newform == BCC.DECIMAL)
      {
      integ = new BigInteger(s,BCC.HEXADECIMAL);
      tf.setText(integ.toString(BCC.DECIMAL));
      tf.setCaretPosition(0);
      tf.requestFocusInWindow();
      }
    else if (newform == BCC.HEXADECIMAL)
      {
      integ = new BigInteger(s,BCC.DECIMAL);
      tf.setText(integ.toString(BCC.HEXADECIMAL));
      tf.setCaretPosition(0);
      tf.requestFocusInWindow();
      }
    }
  /**
   * Caret at 0 shows the number from its start.
   */
  public void setScalar(String scalar)
    {
    tf.setText(scalar);
    tf.setCaretPosition(0);
    tf.requestFocusInWindow();
    }
  }
