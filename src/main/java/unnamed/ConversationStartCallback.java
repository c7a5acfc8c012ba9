/*
 * Finishes starting a conversation. It closes the progress dialog and, on success, makes the new
 * issue current and reopens the conversation screen.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;

import as.leap.LASConversationActivity;
import as.leap.LASHelpCenter;
import as.leap.LASIssue;
import as.leap.LASLog;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;

public class ConversationStartCallback extends SaveCallback {
    public ConversationStartCallback(LASConversationActivity activity, ProgressDialog dialog, LASIssue issue) {
        super();
        this.activity = activity;
        this.dialog = dialog;
        this.issue = issue;
    }

    public void done(LASException e) {
        // If the activity is already finishing, nothing is done, and that includes leaving the
        // dialog open.
        if (activity.isFinishing()) return;
        dialog.dismiss();
        if (e != null)
            LASLog.e(LASConversationActivity.getTagName(), e);
        else {
            LASHelpCenter.setCurrentIssue(issue);
            // The activity starts a new instance of itself and then finishes, so the screen is
            // rebuilt only after the current issue has been set.
            Intent intent = new Intent();
            intent.setClass(activity, LASConversationActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }
    final LASConversationActivity activity;
    final ProgressDialog dialog;
    final LASIssue issue;
}
