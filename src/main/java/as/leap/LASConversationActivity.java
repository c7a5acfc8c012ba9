/*
 * Runs one support conversation. onCreate reads the current issue id from LASHelpCenter. With no
 * id, only the input tools are shown, as a new-issue form that is sent from the action bar. With
 * an id, the messages fragment is shown first, and the input tools follow only when onIssueFind
 * delivers the issue. The activity implements its fragments' callbacks, so text, album picks,
 * drawings and status changes all come back here. Here messages are created, shown at once, and
 * handed to LASIssueManager or LASFile to be saved. messagesFragment also marks the mode: it stays
 * null only in a new conversation.
 */
package as.leap;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;
import as.leap.utils.DeviceInfo;
import as.leap.utils.ResourcesUtils;

import java.util.List;

import unnamed.AttachmentUploadCallback;
import unnamed.ConversationSendCallback;
import unnamed.ConversationStartCallback;

/**
 * The conversation with the support team. Without a current issue it shows the form of a new
 * one; with one, its messages above (las_fragment_holder1) and the input tools for its status
 * below (las_fragment_holder2). The album and the drawing open over the messages.
 */
public class LASConversationActivity extends LASActivity implements
        LASMessagesFragment.FindIssueCallback, LASMessagesFragment.ClickChatBubbleCallback,
        LASInputToolsFragment.AlbumClickCallback, LASInputToolsFragment.SendMessageCallback,
        LASInputToolsFragment.ShowDialogCallback, LASDrawingFragment.SelectBitmapCallback,
        LASDrawingFragment.SendAttachmentCallback {

    private static final String TAG = LASConversationActivity.class.getName();

    /**
     * issueId is fixed in onCreate; issue stays null until onIssueFind, and the status change in
     * onDialogShowing needs it.
     */
    private String issueId;
    private LASIssue issue;
    private LASMessagesFragment messagesFragment;
    private LASInputToolsFragment inputToolsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtils.layout("las_hc_activity_conversation"));
        issueId = LASHelpCenter.getIssueId();
        // TextUtils.isEmpty treats null and "" alike, so either one means a new conversation.
        if (TextUtils.isEmpty(issueId)) {
            // The tools are built for a new issue in the CREATED status; messagesFragment stays
            // null, which isNewConversation relies on.
            showInputTools(LASInputToolsFragment.newInstance(true, LASIssue.Status.CREATED));
        } else {
            messagesFragment = LASMessagesFragment.newInstance(issueId, DeviceInfo.getLocale());
            getSupportFragmentManager().beginTransaction()
                    .replace(ResourcesUtils.id("las_fragment_holder1"), messagesFragment)
                    .commit();
        }
    }

    /**
     * replace swaps out any earlier tools fragment in holder2, and the field keeps the one shown
     * last, which onOptionsItemSelected reads the form from.
     */
    private void showInputTools(LASInputToolsFragment fragment) {
        inputToolsFragment = fragment;
        getSupportFragmentManager().beginTransaction()
                .replace(ResourcesUtils.id("las_fragment_holder2"), fragment)
                .commit();
    }

    private boolean isNewConversation() {
        return messagesFragment == null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (isNewConversation()) {
            new LASActionProvider(this).provideMenu(getMenuInflater(), menu).provideSend();
        }
        // Returning true shows the menu even when no item was added, as for an existing
        // conversation.
        return true;
    }

    /**
     * Home leads back; in a new conversation, send checks the form and creates the issue.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Send is handled only in the new-issue form, where inputToolsFragment holds the form
        // fields; every other item falls through to super.
        if (isNewConversation() && item.getItemId() == ResourcesUtils.id("las_action_send")) {
            View form = inputToolsFragment.getView();
            EditText name = (EditText) ResourcesUtils.find(form, "las_input_edName");
            EditText email = (EditText) ResourcesUtils.find(form, "las_input_edEmail");
            EditText title = (EditText) ResourcesUtils.find(form, "las_edTitle");
            // With ||, the checks stop at the first failure: an empty name is flagged before the
            // title, and validateInput runs only when both are filled. Email is not checked on
            // this line.
            if (isEmpty(name, "las_hc_errMsg_empty_name") || isEmpty(title, "las_hc_errMsg_empty_title")
                    || !LASInputToolsFragment.validateInput(inputToolsFragment)) {
                return true;
            }
            // Name, email and title are trimmed, while the body from the tools' input field is
            // passed as typed.
            LASInputToolsFragment.getSendCallback(inputToolsFragment).onNewIssueCreated(
                    title.getText().toString().trim(),
                    LASInputToolsFragment.getInputField(inputToolsFragment).getText().toString(),
                    email.getText().toString().trim(), name.getText().toString().trim());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isEmpty(EditText field, String errorName) {
        // Text of only whitespace counts as empty. On failure the error shows on the field, focus
        // moves there, and true stops the send.
        if (!TextUtils.isEmpty(field.getText().toString().trim())) return false;
        field.setError(ResourcesUtils.str(errorName));
        field.requestFocus();
        return true;
    }

    @Override
    public void onNewIssueCreated(String title, String content, String email, String contact) {
        LASIssue issue = new LASIssue();
        issue.setTitle(title);
        issue.setContent(content);
        issue.setUserInfo(contact, email);
        // The progress dialog is indeterminate and cannot be cancelled; it goes to
        // ConversationStartCallback with the issue, so dismissing it is left to that callback.
        ProgressDialog dialog = ProgressDialog.show(this, null, null, true, false);
        LASIssueManager.saveInBackground(issue, new ConversationStartCallback(this, dialog, issue));
    }

    @Override
    public void onIssueFind(List<LASIssue> issues) {
        // Only the first issue of the list is used; an empty list throws IndexOutOfBoundsException
        // here.
        issue = issues.get(0);
        showInputTools(LASInputToolsFragment.newInstance(false, issue.getStatus()));
    }

    @Override
    public void onTextMessageSend(String text) {
        // The message is shown before it is saved, flagged as sending, and
        // ConversationSendCallback receives it for when the save ends.
        LASMessage message = newMessage();
        message.setContent(text);
        messagesFragment.updateUI(message);
        LASIssueManager.addMessageInBackground(message, new ConversationSendCallback(this, message));
    }

    private LASMessage newMessage() {
        LASMessage message = new LASMessage();
        message.setIssueId(issueId);
        // Every message made here is the user's own and starts in the sending state.
        message.mFromSelf = true;
        message.mIsSending = true;
        return message;
    }

    /**
     * Resolved: the issue is closed by the user, who is asked for a score. Reopen: the issue is in
     * progress again. Create: a new conversation begins.
     */
    @Override
    public void onDialogShowing(final LASIssue.Status status) {
        // CREATED starts over: the current issue is cleared and the screen restarts, so its
        // onCreate reads the issue id again.
        if (status == LASIssue.Status.CREATED) {
            LASHelpCenter.setCurrentIssue(null);
            startActivity(new Intent(this, LASConversationActivity.class));
            finish();
            return;
        }
        // The status is changed locally before the save; if the save fails, the error is only
        // logged and the tools are not rebuilt.
        issue.changeStatus(status);
        LASIssueManager.saveInBackground(issue, new SaveCallback() {
            @Override
            public void done(LASException e) {
                // A reply that arrives after the screen began finishing is dropped, so no fragment
                // transaction runs on a closing activity.
                if (isFinishing()) return;
                if (e != null) {
                    LASLog.e(TAG, e);
                    return;
                }
                showInputTools(LASInputToolsFragment.newInstance(false, status));
                // Only a close by the user asks for a score; a reopen just rebuilds the tools for
                // the new status.
                if (status == LASIssue.Status.CLOSE_BY_APP_USER) {
                    new LASDialogFragment().show(getSupportFragmentManager(), "score");
                }
            }
        });
    }

    @Override
    public void onClickImageBubble(LASMessage msg) {
        Intent intent = new Intent(this, LASImageDialogActivity.class);
        intent.putExtra(LASImageDialogFragment.EXTRA_URL, msg.getAttachment());
        // The cache name is added only for cached messages; otherwise only the attachment URL is
        // passed.
        if (msg.isCached()) intent.putExtra(LASImageDialogFragment.EXTRA_CACHED_NAME, msg.getLocalCachedFileName());
        startActivity(intent);
    }

    @Override
    public void onClickAlbum() {
        // A new conversation has no messages or tools to hide, so the album is not opened.
        if (isNewConversation()) return;
        // Both fragments are hidden, not removed, and the step goes on the back stack, so Back
        // restores them with their state.
        getSupportFragmentManager().beginTransaction()
                .hide(messagesFragment)
                .hide(inputToolsFragment)
                .add(ResourcesUtils.id("las_fragment_holder1"), new LASAlbumFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBitmapSelected(Pair<Integer, String> selected) {
        // findFragmentById returns the fragment added to holder1 most recently, here the album,
        // since the hidden messages fragment stays added.
        Fragment album = getSupportFragmentManager().findFragmentById(ResourcesUtils.id("las_fragment_holder1"));
        getSupportFragmentManager().beginTransaction()
                .hide(album)
                .add(ResourcesUtils.id("las_fragment_holder1"), LASDrawingFragment.newInstance(selected.second))
                .addToBackStack(null)
                .commit();
    }

    /**
     * Back to the messages, where the image shows at once from the local cache while it is
     * uploaded and then sent.
     */
    @Override
    public void onAttachmentSend(String filename, byte[] content) {
        // Pops every back stack entry, drawing and album alike, back to the hidden messages and
        // tools in one step. It runs immediately, so the messages fragment is back before
        // updateUI.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        LASMessage message = newMessage();
        // The bytes are written locally first, so the message can show its image from the cache
        // name before the upload ends.
        LASHelpCenter.writeFile(filename, content);
        message.setLocalCachedFileName(filename);
        messagesFragment.updateUI(message);
        LASFile file = new LASFile(filename, content);
        file.saveInBackground(new AttachmentUploadCallback(messagesFragment, message, file));
    }

    //Mark: - accessors used by the send callbacks
    public static String getTagName() {
        return TAG;
    }

    /**
     * Static accessors give the callbacks in package unnamed the private tag and messages
     * fragment; the fragment is null in a new conversation.
     */
    public static LASMessagesFragment getMessageAdapter(LASConversationActivity activity) {
        return activity.messagesFragment;
    }
}
