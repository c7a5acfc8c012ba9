package unnamed;

import android.content.Intent;

import as.leap.LASConversationActivity;
import as.leap.LASConversationActivity$6;
import as.leap.LASHelpCenter;
import as.leap.LASLog;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;

class ConversationStartCallback extends SaveCallback {
    ConversationStartCallback(LASConversationActivity$6 outer) {
        super();
        this.outer = outer;
    }

    /**
     * On success, sets the current issue, starts a new conversation activity and finishes this
     * one; on error, only logs.
     */
    public void done(LASException e) {
        if (outer.this$0.isFinishing()) return;
        // The dialog is dismissed before either branch runs.
        outer.val$a.dismiss();
        if (e != null)
            LASLog.e(LASConversationActivity.getTagName(), e);
        else {
            LASHelpCenter.setCurrentIssue(outer.val$b);
            Intent intent = new Intent();
            intent.setClass(outer.this$0, LASConversationActivity.class);
            outer.this$0.startActivity(intent);
            outer.this$0.finish();
        }
    }
    final LASConversationActivity$6 outer;
}
