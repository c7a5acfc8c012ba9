package unnamed;

import android.content.DialogInterface;

import as.leap.LASFaqListFragment$2;

/**
 * Dialog button handler that only closes the dialog.
 */
class DismissListener implements DialogInterface.OnClickListener
{

	DismissListener(LASFaqListFragment$2 outer)
	{
		super();
		this.outer = outer;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}

	final LASFaqListFragment$2 outer;
}
