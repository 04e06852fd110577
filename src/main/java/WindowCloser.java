/*
 * Hides and disposes a window when a close is requested, after first calling proceed on an
 * optional ServerConnection.
 */
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class WindowCloser  extends WindowAdapter
{      
    private Window window = null;
    private ServerConnection responder = null;
    
    public WindowCloser(Window s)
    {
        window = s;
    }
    
    public WindowCloser(Window s, ServerConnection responder)
    {
        this.window = s;
        this.responder = responder;
    }
    public void windowClosing(WindowEvent e)
    {
    	// Only the two-argument constructor sets responder, and the event source is cast to
    	// AppContext, so that form needs an AppContext window.
    	if (responder != null)
    	{
    		responder.proceed((AppContext)e.getSource());
    	}
        window.setVisible(false);
        window.dispose();
    }    
}// end class WindowCloser
