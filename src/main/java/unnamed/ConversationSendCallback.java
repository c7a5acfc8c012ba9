/*
 * Finishes a message send on the conversation screen: it clears the message's sending flag,
 * refreshes the list and logs any error.
 */
package unnamed;

import as.leap.LASConversationActivity;
import as.leap.LASLog;
import as.leap.LASMessage;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;

public class ConversationSendCallback extends SaveCallback {
    public ConversationSendCallback(LASConversationActivity activity, LASMessage message) {
        super();
        this.activity = activity;
        this.message = message;
    }

    public void done(LASException e) {
        // Once the activity is finishing, no work is done, so a late reply leaves the closing
        // screen untouched.
        if (activity.isFinishing()) return;
        message.mIsSending = false;
        LASConversationActivity.getMessageAdapter(activity).updateList();
        if (e != null)
            LASLog.e(LASConversationActivity.getTagName(), e);
    }
    final LASConversationActivity activity;
    final LASMessage message;
}
