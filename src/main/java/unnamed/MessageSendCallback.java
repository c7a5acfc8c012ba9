/*
 * Ends the send of a message whose attachment was uploaded first. It takes the message and
 * fragment from the upload callback that started it, clears the sending flag, refreshes the list
 * and logs any error.
 */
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

	public void done(LASException exception)
	{
		// The flag is cleared and the list refreshed on success and failure alike.
		uploadCallback.message.mIsSending = false;
		LASMessagesFragment.getMessageAdapter(uploadCallback.fragment).notifyDataSetInvalidated();
		if(exception != null)
			LASLog.e(LASMessagesFragment.getTagName(uploadCallback.fragment), exception);
	}

	final AttachmentUploadCallback uploadCallback;
}
