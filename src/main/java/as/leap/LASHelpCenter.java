/*
 * Static entry point for the help center: it registers the four help-center object subclasses,
 * opens the FAQ and conversation screens, and keeps its state in shared preferences under the name
 * from LASConfig. Those preferences hold the current issue id, the date of the last server message
 * and the new-message alert flag. getMessageCountInBackground reads the first two and passes them
 * to LASIssueManager.findNewMessages. Cached attachment bytes are read and written as files under
 * the "hcfiles" directory. A score-click callback is kept in a static field for the dialog to
 * fetch.
 */
package as.leap;

import android.content.Context;
import android.content.Intent;

import as.leap.callback.CountCallback;
import as.leap.callback.FindCallback;
import as.leap.exception.LASException;
import as.leap.utils.FileHandle;
import as.leap.utils.FileHandles;
import as.leap.utils.LASUtils;
import as.leap.utils.PreferencesUtils;

import java.util.Date;
import java.util.List;

/**
 * help center entry points: faqs, conversation and new messages
 */

public final class LASHelpCenter {
    static {
        // Static initialisation runs on first use of the class, so these subclasses are registered
        // before any of its methods run.
        LASObject.registerSubclass(LASFaqSection.class);
        LASObject.registerSubclass(LASFaqItem.class);
        LASObject.registerSubclass(LASIssue.class);
        LASObject.registerSubclass(LASMessage.class);
    }

    private static FileHandle getFileHandle(){
        return LASConfig.getFileDirectory("hcfiles");
    }

    static byte[] readFile(String fileName) {

        // fileName is resolved inside the "hcfiles" directory. Whatever tryReadBytes gives back is
        // passed on unchanged; LASImageDialogFragment treats null as no cached image.
        return FileHandles.absolute(getFileHandle(), fileName)
                .tryReadBytes();
    }

    static void writeFile(String fileName,byte[] data) {

        FileHandles.absolute(getFileHandle(), fileName)
                .tryWriteBytes(data);
    }

    static void setLastMessageDate(Date date) {

        Context context = LASConfig.getApplicationContext();

        // The date is stored as text through LASUtils.dateToString and parsed back with
        // LASUtils.stringToDate in getLastMessageDate, so the two must stay a matching pair.
        PreferencesUtils.putString(context, LASConfig.getPreferencesName(), "lastMessageFromServer",
                LASUtils.dateToString(date));
    }


    static Date getLastMessageDate() {
        Context context = LASConfig.getApplicationContext();

        String value = PreferencesUtils.getString(context, LASConfig.getPreferencesName(), "lastMessageFromServer",
                null);

        // Null when no date was ever stored. findNewMessages then returns without calling its
        // callback.
        if (value != null) return LASUtils.stringToDate(value);
        else return null;
    }

    private LASHelpCenter() {
    }


    /**
     * Enable or disable the new message alert
     *
     * @param allow
     */
    public static void allowAlertNewMessage(boolean allow) {

        Context context = LASConfig.getApplicationContext();

        PreferencesUtils.putBoolean(context, LASConfig.getPreferencesName(), "alertNewMessage",
                allow);
    }


    /**
     * get the count of new messages, it would fetch the latest incoming messages from the server
     *
     * @param callback will called when fetched the messages.
     */
    public static void getMessageCountInBackground(final CountCallback callback) {

        // If this is null, findNewMessages reads the same preference again. When no date was ever
        // saved, the callback is never invoked.
        Date date = getLastMessageDate();

        LASIssueManager.findNewMessages(getIssueId(), date, new FindCallback<LASMessage>() {
            @Override
            public void done(List<LASMessage> messages, LASException e) {
                if (e == null) {
                    // When no new messages exist, findNewMessages reports a not-found exception
                    // rather than an empty list, so that case reaches the else branch and yields
                    // -1 with the exception.
                    callback.internalDone(messages.size(), null);
                } else {
                    callback.internalDone(-1, e);
                }
            }
        });
    }


    public static boolean isAlertNewMessage() {
        Context context = LASConfig.getApplicationContext();
        // Defaults to true, so alerts stay on until allowAlertNewMessage(false) is stored.
        return PreferencesUtils.getBoolean(context, LASConfig.getPreferencesName(), "alertNewMessage", true);

    }


    /**
     * open the faqs activity
     *
     * @param context represents the component which request
     */
    public static void openFaqs(Context context) {

        Intent intent = new Intent();
        intent.setClass(context, LASFaqListActivity.class);

        context.startActivity(intent);
    }


    /**
     * open the conversation activity
     *
     * @param context represents the component which request
     */
    public static void openConversation(Context context) {

        Intent intent = new Intent();
        intent.setClass(context, LASConversationActivity.class);
        context.startActivity(intent);
    }


    /**
     * Static, so one callback is kept for the whole process and every caller of
     * getScoreClickCallback sees the latest one set.
     */
    private static LASDialogFragment.ClickScoreCallback scoreClickCallback;

    public static void setOnScoreClickedCallback(LASDialogFragment.ClickScoreCallback callback) {
        scoreClickCallback = callback;

    }

    static LASDialogFragment.ClickScoreCallback getScoreClickCallback (){
        return scoreClickCallback;
    }


    public static void setCurrentIssue(LASIssue issue){
        if (issue == null){
            // A null issue clears the whole preferences file, not only "issueId".
            // lastMessageFromServer is removed too, and the alert flag falls back to its default
            // of true.
            PreferencesUtils.clear(LASConfig.getApplicationContext(),LASConfig.getPreferencesName());
        } else {
            PreferencesUtils.putString(LASConfig.getApplicationContext(), LASConfig.getPreferencesName(), "issueId",
                    issue.getObjectId());
        }
    }

    static String getIssueId(){
        // Null when no issue was set; findNewMessages then applies no object id filter.
        return PreferencesUtils.getString(LASConfig.getApplicationContext(), LASConfig.getPreferencesName(), "issueId",
                null);
    }


}
