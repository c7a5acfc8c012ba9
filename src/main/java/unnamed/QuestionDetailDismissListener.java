/*
 * Dialog button handler created with the question detail fragment; a click only dismisses the
 * dialog.
 */
package unnamed;

import android.content.DialogInterface;

import as.leap.LASQuestionDetailFragment;

class QuestionDetailDismissListener implements DialogInterface.OnClickListener
{

	QuestionDetailDismissListener(LASQuestionDetailFragment outer)
	{
		this.outer = outer;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		// The dialog is closed whichever button was pressed, because which is not checked.
		dialog.dismiss();
	}

	final LASQuestionDetailFragment outer;
}
