package unnamed;

import as.leap.LASLog;
import as.leap.LASMessagesFragment;
import as.leap.LASMessagesFragment$4;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;

class MessageSendNotifyCallback extends SaveCallback
{

	MessageSendNotifyCallback(LASMessagesFragment$4 outer)
	{
		this.outer = outer;
	}

	/**
	 * Clears the sending flag and invalidates the list before logging the result.
	 */
	public void done(LASException exception)
	{
		outer.val$a.mIsSending = false;
		LASMessagesFragment.getMessageAdapter(outer.val$c.this$0).notifyDataSetInvalidated();
		if(exception != null)
			LASLog.e(LASMessagesFragment.getTagName(outer.val$c.this$0), exception);
		else
			LASLog.i(LASMessagesFragment.getTagName(outer.val$c.this$0), "send message successfully");
	}

	final LASMessagesFragment$4 outer;
}
