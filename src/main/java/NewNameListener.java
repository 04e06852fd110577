/*
 * Handles the enter action on a SearchDialog's name field: the trimmed name either finishes a
 * contextual dialog or renames the selected item.
 */
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewNameListener
	implements ActionListener
{

	private final SearchDialog dialog;

	private final TextField nameField;

	private final AppContext statusPanel;

	NewNameListener(SearchDialog d, TextField f, AppContext sp)
	{
		this.dialog = d;
		this.nameField = f;
		this.statusPanel = sp;
	}

	public void actionPerformed(ActionEvent evt)
	{
		try
		{
			String name = nameField.getText().trim();
			// An empty name, or any exception thrown by the dialog, is shown on the status panel
			// instead of being passed on.
			if (name.length() == 0)
				throw new Exception((String) AppConfig.messages.get("new_name"));

			if (dialog.contextual)
			{
				dialog.finish(name);
			}
			else
			{
				dialog.renameSelected(name);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			statusPanel.showError(ex.getMessage() );
		}
	}

}
