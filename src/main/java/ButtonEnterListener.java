/*
 * Lets the Enter key on a focused Button act on it, by passing that button to the ConflictDialog's
 * handleButton.
 */
import java.awt.Button;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ButtonEnterListener extends KeyAdapter
{
    private final ConflictDialog buttonHandler;

    ButtonEnterListener(ConflictDialog callback)
    {		
	    buttonHandler = callback;
    }
    
    public void keyPressed(KeyEvent e)
    {
        char mine = e.getKeyChar();
        Button button;
        // Either line-end character counts as Enter, and every other key is ignored.
        if ((mine == '\n') || (mine == '\r'))
        {
              try
              {
                 // If the source is not a Button, or if handleButton throws, the exception is only
                 // printed.
                 button = (Button)e.getSource();		      
                 buttonHandler.handleButton(button);
              }
              catch (Exception e1)
              {
                 e1.printStackTrace();
              }            
        }        	
    }
}
