/*
 * Starts a download for the trimmed path typed into the field, using the ActionController and
 * browser item given at construction.
 */
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PathEntryListener
	implements ActionListener
{

	private final AppContext status;

	private final ActionController pathHandler;

	private final BrowserItem machine;

	private final TextField pathField;

	private final SearchDialog dialog;

	PathEntryListener(SearchDialog d, TextField pf, ActionController qd,
					  BrowserItem m, AppContext status)
	{
		this.dialog = d;
		this.pathField = pf;
		this.pathHandler = qd;
		this.machine = m;
		this.status = status;
	}

	public void actionPerformed(ActionEvent evt)
	{
		try
		{
			String path = pathField.getText().trim();
			// An empty path, or any exception thrown by startDownload, is shown as an error on the
			// status panel rather than propagated.
			if (path.length() == 0)
				throw new Exception((String) AppConfig.messages.get("empty_path"));

			pathHandler.startDownload(path, machine);
		}
		catch (Exception ex)
		{
			status.showError(ex.getMessage() );
		}
	}
}
