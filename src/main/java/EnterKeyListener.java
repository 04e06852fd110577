/*
 * Turns Enter on a focused Button into that button's action command string, which is then passed
 * to EditHostDialog.executeCommand.
 */
import java.awt.Button;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyListener extends KeyAdapter
{
	final private EditHostDialog actionHandler;
	
	public void keyPressed(KeyEvent e)
	{
		char mine = e.getKeyChar();
		String source;
            
		if ((mine == '\n') || (mine == '\r'))
		{
			try
			{				
				// A non-Button source or a failing command is caught and printed, never rethrown.
				source = ((Button)e.getSource()).getActionCommand();
				actionHandler.executeCommand(source);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}	        	
	}
    // EnterKeyListener Constructor
	EnterKeyListener(EditHostDialog callback)
	{
		actionHandler = callback;
	}
    
}
