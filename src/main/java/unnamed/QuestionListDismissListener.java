package unnamed;

import android.content.DialogInterface;

import as.leap.LASQuestionListFragment$2;

/**
 * Dialog button handler that only dismisses the dialog.
 */
class QuestionListDismissListener implements DialogInterface.OnClickListener
{

	QuestionListDismissListener(LASQuestionListFragment$2 outer)
	{
		this.outer = outer;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}

	final LASQuestionListFragment$2 outer;
}
