/*
 * Drives the BCC window on Swing's event thread. Each test starts a fresh window through main,
 * finds it among the open frames, and acts on its point panel P, hash panel h and menu items. It
 * then checks field text, foreground colour and the status line. After each test the window is
 * disposed and the static number form is put back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the window that BCC.main opens; needs a display (xvfb-run).
 */
public class BCCTest
  {
  static final String GX = "79be667ef9dcbbac55a06295ce870b07029bfcdb2dce28d959f2815b16f81798";
  static final String GY = "483ada7726a3c4655da4fbfc0e1108a8fd17b448a68554199c47d08ffb10d4b8";
  static final String OFF_CURVE = "Points in red are not on the BraboCoin Curve...";
  BCC bcc;
  BCCPoint P;

  /**
   * invokeAndWait wraps anything r throws in an InvocationTargetException, so the cause is
   * rethrown to let assertion failures reach JUnit unchanged.
   */
  static void edt(Runnable r) throws Throwable
    {
    try
      {
      SwingUtilities.invokeAndWait(r);
      }
    catch (InvocationTargetException e)
      {
      throw e.getCause();
      }
    }
  @Before
  public void start() throws Throwable
    {
    BCC.main(new String[0]);
    // main only queues the construction with invokeLater; the two empty tasks wait until it, and
    // any events it queues, have run.
    edt(() -> {});
    edt(() -> {});
    // getFrames also returns windows disposed by earlier tests, so isDisplayable picks the live
    // one.
    for (Frame f : Frame.getFrames()) if (f instanceof BCC && f.isDisplayable()) bcc = (BCC) f;
    P = bcc.P;
    }
  @After
  public void stop() throws Throwable
    {
    edt(() -> bcc.dispose());
    // numberForm is static and the constructor reads it, so a test that switched to decimal would
    // otherwise start the next window in decimal.
    BCC.numberForm = BCC.HEXADECIMAL;
    }
  void choose(String naam)
    {
    JMenuBar mb = bcc.getJMenuBar();
    for (int i = 0; i < mb.getMenuCount(); i++)
      for (Component c : mb.getMenu(i).getMenuComponents())
        if (((JMenuItem) c).getText().equals(naam)) ((JMenuItem) c).doClick();
    }
  void assertPoint(String x,String y,boolean onCurve)
    {
    assertEquals(x,P.tfx.getText());
    assertEquals(y,P.tfy.getText());
    assertEquals(onCurve ? BCC.zwart : BCC.rood,P.tfx.getForeground());
    assertEquals(onCurve ? "" : OFF_CURVE,bcc.status.getText());
    }
  @Test
  public void typedPointIsCheckedAgainstTheCurve() throws Throwable
    {
    edt(() -> {
      // GY ends in hex 8 and is even, so compress gives 2·2^256 + gx, written as "2" followed by
      // GX.
      assertPoint("2" + GX,"",true);
      // x = 5 has no point on the curve, x = 1 has.
      P.tfx.setText("5");
      assertPoint("5","",false);
      P.tfx.setText("1");
      assertPoint("1","",true);
    });
    }
  @Test
  public void unreadableTextIsLoggedWithThePointsName() throws Throwable
    {
    edt(() -> {
      P.tfx.setText("xyz");
      assertTrue(bcc.status.getText(),bcc.status.getText().startsWith("some point "));
    });
    }
  @Test
  public void numberFormSwitchConvertsAndComesBack() throws Throwable
    {
    String decimal = BigInteger.TWO.shiftLeft(256).add(new BigInteger(GX,16)).toString(10);
    edt(() -> {
      choose("Decimal");
      assertPoint(decimal,"",true);
      // Choosing it again must not read the decimal text as hex.
      choose("Decimal");
      assertPoint(decimal,"",true);
      choose("Hexadecimal");
      assertPoint("2" + GX,"",true);
    });
    }
  @Test
  public void compressionSwitchKeepsTheParityOfY() throws Throwable
    {
    // p is odd and GY is even, so p − GY is the odd y of the same x.
    String oddY = BCC.p.subtract(new BigInteger(GY,16)).toString(16);
    edt(() -> {
      choose("Uncompressed");
      assertPoint(GX,GY,true);
      assertTrue(P.tfy.isVisible());
      choose("Compressed");
      assertPoint("2" + GX,"",true);
      assertFalse(P.tfy.isVisible());
      // -G has the same x and the odd y.
      choose("Uncompressed");
      P.setPoint(GX,oddY);
      choose("Compressed");
      assertPoint("3" + GX,"",true);
      choose("Uncompressed");
      assertPoint(GX,oddY,true);
    });
    }
  @Test
  public void pointAtInfinitySurvivesBothSwitches() throws Throwable
    {
    edt(() -> {
      P.tfx.setText(BCC.infinity);
      assertPoint(BCC.infinity,"",true);
      choose("Uncompressed");
      P.setPoint(BCC.infinity,BCC.infinity);
      assertPoint(BCC.infinity,BCC.infinity,true);
      assertFalse(P.tfy.isVisible());
      choose("Compressed");
      choose("Decimal");
      assertPoint(BCC.infinity,BCC.infinity,true);
      choose("Uncompressed");
      assertPoint(BCC.infinity,BCC.infinity,true);
      assertFalse(P.tfy.isVisible());
    });
    }
  @Test
  public void enterInTheMessageFieldPutsItsDigestIntoH() throws Throwable
    {
    BigInteger digest = new BigInteger("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD",16);
    edt(() -> {
      bcc.message.setText("abc");
      bcc.message.postActionEvent();
      assertEquals(digest,new BigInteger(bcc.h.tf.getText(),16));
      choose("Decimal");
      assertEquals(digest.toString(10),bcc.h.tf.getText());
      assertEquals("abc",bcc.message.getText());
    });
    }
  @Test
  public void numberFormSwitchLogsAPanelThatFailsAndGoesOn() throws Throwable
    {
    edt(() -> {
      // The failure in P is logged with the quoted bad text, yet h is still converted: ff becomes
      // 255, since each panel has its own catch.
      bcc.h.setScalar("ff");
      P.tfx.setText("xyz");
      choose("Decimal");
      assertTrue(bcc.status.getText(),bcc.status.getText().contains("\"xyz\""));
      assertEquals("255",bcc.h.tf.getText());
    });
    }
  @Test
  public void resizingTheFrameWidensTheFields() throws Throwable
    {
    int[] width = new int[1];
    edt(() -> {
      width[0] = P.tfx.getWidth();
      // The resize events are delivered in a later task, so the width check runs in a second edt
      // call.
      P.parent.setSize(P.parent.getWidth() + 100,P.parent.getHeight());
      P.parent.validate();
    });
    edt(() -> assertEquals(width[0] + 100,P.tfx.getWidth()));
    }
  @Test
  public void clickSelectsTheWholeValue() throws Throwable
    {
    edt(() -> {
      // A click dispatched to the field should select its whole text, as mouseClicked does.
      P.tfx.dispatchEvent(new MouseEvent(P.tfx,MouseEvent.MOUSE_CLICKED,0,0,5,5,1,false,MouseEvent.BUTTON1));
      assertEquals(P.tfx.getText(),P.tfx.getSelectedText());
    });
    }
  }
