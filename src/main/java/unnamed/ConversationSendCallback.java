package unnamed;

import as.leap.LASConversationActivity;
import as.leap.LASConversationActivity$2;
import as.leap.LASLog;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;

class ConversationSendCallback extends SaveCallback {
    ConversationSendCallback(LASConversationActivity$2 outer) {
        super();
        this.outer = outer;
    }

    /**
     * Does nothing once the activity is finishing; otherwise it clears the sending flag and
     * refreshes the list, with or without an error.
     */
    public void done(LASException e) {
        if (outer.this$0.isFinishing()) return;
        outer.val$a.mIsSending = false;
        LASConversationActivity.getMessageAdapter(outer.this$0).updateList();
        if (e != null)
            LASLog.e(LASConversationActivity.getTagName(), e);
    }
    final LASConversationActivity$2 outer;
}
