package unnamed;

import as.leap.LASFile;
import as.leap.LASIssueManager;
import as.leap.LASLog;
import as.leap.LASMessagesFragment;
import as.leap.LASMessagesFragment$4;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;

class AttachmentUploadCallback extends SaveCallback
{

	AttachmentUploadCallback(LASMessagesFragment$4 outer, final LASFile file)
	{
		this.outer = outer;
		this.file = file;
	}

	/**
	 * On upload failure, clears the sending flag; on success, attaches the file URL and sends the
	 * message.
	 */
	public void done(LASException exception)
	{
		if(exception != null)
		{
			LASLog.e(LASMessagesFragment.getTagName(outer.val$c.this$0), exception);
			outer.val$a.mIsSending = false;
			LASMessagesFragment.getMessageAdapter(outer.val$c.this$0).notifyDataSetInvalidated();
			return;
		} else
		{
			outer.val$a.setAttachment(file.getUrl());
			// The sending flag stays set until MessageSendCallback runs.
			LASIssueManager.addMessageInBackground(outer.val$a, new MessageSendCallback(this));
			return;
		}
	}

	final LASFile file;
	final LASMessagesFragment$4 outer;
}
