/*
 * Dialog button handler created with the question list fragment; a click only dismisses the
 * dialog.
 */
package unnamed;

import android.content.DialogInterface;

import as.leap.LASQuestionListFragment;

class QuestionListDismissListener implements DialogInterface.OnClickListener
{

	QuestionListDismissListener(LASQuestionListFragment outer)
	{
		this.outer = outer;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		// The dialog is closed whichever button was pressed, because which is not checked.
		dialog.dismiss();
	}

	final LASQuestionListFragment outer;
}
