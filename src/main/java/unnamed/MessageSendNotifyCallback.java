/*
 * Ends a plain message send: it clears the message's sending flag, refreshes the message list,
 * then logs either the error or a success note.
 */
package unnamed;

import as.leap.LASLog;
import as.leap.LASMessage;
import as.leap.LASMessagesFragment;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;

class MessageSendNotifyCallback extends SaveCallback
{

	MessageSendNotifyCallback(LASMessagesFragment fragment, LASMessage message)
	{
		this.fragment = fragment;
		this.message = message;
	}

	public void done(LASException exception)
	{
		// Cleared before the outcome is checked, so the message stops showing as sending in both
		// cases.
		message.mIsSending = false;
		LASMessagesFragment.getMessageAdapter(fragment).notifyDataSetInvalidated();
		if(exception != null)
			LASLog.e(LASMessagesFragment.getTagName(fragment), exception);
		else
			LASLog.i(LASMessagesFragment.getTagName(fragment), "send message successfully");
	}

	final LASMessagesFragment fragment;
	final LASMessage message;
}
