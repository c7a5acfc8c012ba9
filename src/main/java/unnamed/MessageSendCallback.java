package unnamed;

import as.leap.LASLog;
import as.leap.LASMessagesFragment;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;

class MessageSendCallback extends SaveCallback
{

	MessageSendCallback(AttachmentUploadCallback uploadCallback)
	{
		this.uploadCallback = uploadCallback;
	}

	/**
	 * Clears the sending flag and refreshes the list whether or not the send failed.
	 */
	public void done(LASException exception)
	{
		uploadCallback.outer.val$a.mIsSending = false;
		LASMessagesFragment.getMessageAdapter(uploadCallback.outer.val$c.this$0).notifyDataSetInvalidated();
		if(exception != null)
			LASLog.e(LASMessagesFragment.getTagName(uploadCallback.outer.val$c.this$0), exception);
	}

	final AttachmentUploadCallback uploadCallback;
}
