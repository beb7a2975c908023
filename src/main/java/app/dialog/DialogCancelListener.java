/*
 * Cancels the dialog's pending login task, with interruption allowed, when the dialog is
 * cancelled; a null task means no login was started.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.AsyncTask;

public final class DialogCancelListener implements DialogInterface.OnCancelListener
{
	public final LoginDialog dialog;

	public DialogCancelListener(LoginDialog loginDialog)
	{
		this.dialog = loginDialog;
	}

	@Override
	public final void onCancel(DialogInterface paramDialogInterface)
	{
		AsyncTask loginTask = dialog.loginTask;
		if (loginTask != null)
			loginTask.cancel(true);
	}
}
