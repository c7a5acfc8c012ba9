/*
 * Handles the end of an attachment upload. On failure it logs the error, clears the message's
 * sending flag and refreshes the list. On success it stores the file URL as the message's
 * attachment and sends the message in the background.
 */
package unnamed;

import as.leap.LASFile;
import as.leap.LASIssueManager;
import as.leap.LASLog;
import as.leap.LASMessage;
import as.leap.LASMessagesFragment;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;

public class AttachmentUploadCallback extends SaveCallback
{

	public AttachmentUploadCallback(LASMessagesFragment fragment, LASMessage message, final LASFile file)
	{
		this.fragment = fragment;
		this.message = message;
		this.file = file;
	}

	public void done(LASException exception)
	{
		if(exception != null)
		{
			LASLog.e(LASMessagesFragment.getTagName(fragment), exception);
			message.mIsSending = false;
			LASMessagesFragment.getMessageAdapter(fragment).notifyDataSetInvalidated();
		} else
		{
			message.setAttachment(file.getUrl());
			LASIssueManager.addMessageInBackground(message, new MessageSendCallback(this));
		}
	}

	/**
	 * Package-visible, so MessageSendCallback can read message and fragment once the send
	 * finishes.
	 */
	final LASFile file;
	final LASMessagesFragment fragment;
	final LASMessage message;
}
