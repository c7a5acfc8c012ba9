/*
 * Dialog button handler that only closes its dialog, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener
{

	public DismissListener()
	{
		super();
	}

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
