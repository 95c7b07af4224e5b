/*
 * Internal frame that can be resized but not closed, maximized or iconified, with its size,
 * position and BCC owner fixed at construction.
 */
import javax.swing.JInternalFrame;

public class BCCFrame extends JInternalFrame 
  {
  public BCC parent;
  
  public BCCFrame(String naam,int mx,int my,int x,int y,BCC parent)
    {
    super(naam,true,false,false,false);
    setSize(mx,my);
    setLocation(x,y);
    this.parent = parent;
    setFrameIcon(null);
    }
  }
