/*
 * Drives the help center's conversation screen under Robolectric against the `server` inherited
 * from WithServer. It checks form validation, issue creation, how messages are shown and sent,
 * polling for replies, FAQ links in messages and the prompts tied to an issue's status. Screens
 * are opened through LASHelpCenter.openConversation from a host activity, so each test runs on the
 * intent the library itself starts. issue() saves an issue, adds a support reply and makes it
 * current; it must run before the screen opens, because the screen loads the current issue. Every
 * controller is kept in `screens` and destroyed after the test.
 */
package as.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import as.leap.utils.LASUtils;
import as.leap.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The conversation screen as LASHelpCenter.openConversation starts it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest extends WithServer {

    /**
     * Every controller that start() builds goes here, including a second screen started from a
     * finished first one, so closeScreens can destroy each of them.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    /** Destroying the screens stops their polling timers before the next test's server starts. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) screen.destroy();
    }

    private ActivityController<LASConversationActivity> start(Intent intent) {
        // The controller is recorded before setup(), so a screen whose setup throws is still
        // destroyed in closeScreens.
        ActivityController<LASConversationActivity> screen = Robolectric.buildActivity(LASConversationActivity.class, intent);
        screens.add(screen);
        return screen.setup();
    }

    private ActivityController<LASConversationActivity> openConversation() {
        // The library needs an Activity to start from; the shadow of this plain host records the
        // intent it starts instead of launching anything.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LASHelpCenter.openConversation(host);
        // getNextStartedActivity removes the recorded intent, so each started intent can be read
        // only once.
        return start(shadowOf(host).getNextStartedActivity());
    }

    /** Saves an issue with the user's message and a support reply, and makes it the current one. */
    private LASIssue issue(String status) {
        LASIssue issue = new LASIssue();
        issue.setTitle("Crash");
        issue.setContent("It does not start.");
        issue.setUserInfo("Ann", null);
        Reply<Void> saved = new Reply<Void>();
        // saveInBackground reports through the Reply callback, and await blocks until it has, so
        // the issue has its objectId before a reply is attached to it.
        LASIssueManager.saveInBackground(issue, saved.save());
        saved.await();
        // With this reply the conversation holds two messages: the issue content as the user's
        // own, then this one from support.
        server.reply(issue.getObjectId(), "Which version?");
        // A null status leaves the issue with the status the server gave it on save.
        if (status != null) server.setStatus(issue.getObjectId(), status);
        LASHelpCenter.setCurrentIssue(issue);
        return issue;
    }

    private static View find(Activity a, String name) {
        return a.findViewById(ResourcesUtils.id(name));
    }

    private static EditText field(Activity a, String name) {
        return (EditText) find(a, name);
    }

    private static String text(View parent, String name) {
        return ((TextView) ResourcesUtils.find(parent, name)).getText().toString();
    }

    private static void clickSend(Activity a) {
        // Send is an options-menu item rather than a view, so it is clicked through the activity's
        // shadow.
        shadowOf(a).clickMenuItem(ResourcesUtils.id("las_action_send"));
    }

    /** The messages list once the issue has loaded. */
    private static ListView messages(LASConversationActivity a) {
        LASMessagesFragment f = (LASMessagesFragment) a.getSupportFragmentManager()
                .findFragmentById(ResourcesUtils.id("las_fragment_holder1"));
        // The adapter can hold items before the ListView has laid out any child views, so the wait
        // covers both and row() can then find views.
        await(() -> f.getListAdapter().getCount() > 0 && f.getListView().getChildCount() > 0);
        return f.getListView();
    }

    private static View row(ListView list, int position) {
        // getChildAt counts only laid-out children, so the adapter position is shifted by the
        // first visible one; a position not laid out yields null, which the awaits below rely on.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static View part(ListView list, int position, String name) {
        return ResourcesUtils.find(row(list, position), name);
    }

    private static int side(View row) {
        // Masking drops the vertical part of the row's gravity, so the result compares directly
        // with Gravity.LEFT or Gravity.RIGHT.
        return ((LinearLayout) row).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    /** The prompt of the input tools, which then hide the message tools. */
    private static String prompt(Activity a) {
        // Checking both containers on every prompt also checks that the action tools and the
        // message input swap places.
        assertEquals(View.VISIBLE, find(a, "las_actionContainer").getVisibility());
        assertEquals(View.GONE, find(a, "las_input_msgContainer").getVisibility());
        return text(find(a, "las_actionContainer"), "las_tvActionHint");
    }

    @Test
    public void aNewConversationNeedsNameTitleAndMessage() {
        LASConversationActivity a = openConversation().get();
        // The form is checked name first, then title, then message; each click stops at the first
        // empty field and puts the error on that field.
        clickSend(a);
        assertEquals("Please enter your name.", String.valueOf(field(a, "las_input_edName").getError()));
        field(a, "las_input_edName").setText("Ann");
        clickSend(a);
        assertEquals("Please enter a title.", String.valueOf(field(a, "las_edTitle").getError()));
        field(a, "las_edTitle").setText("Crash");
        // Content made only of spaces still counts as missing.
        field(a, "las_input_edContent").setText("  ");
        clickSend(a);
        assertEquals("Please enter a message.", String.valueOf(field(a, "las_input_edContent").getError()));
        // No dialog at all means none of the three clicks got as far as saving.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sendingTheFormCreatesTheIssueAndReopensTheScreenOnIt() throws Exception {
        LASConversationActivity a = openConversation().get();
        field(a, "las_input_edName").setText("Ann");
        field(a, "las_input_edEmail").setText("ann@example.com");
        field(a, "las_edTitle").setText("Crash");
        field(a, "las_input_edContent").setText("It does not start.");
        clickSend(a);
        // A progress dialog shows while the issue is saved; on success it is dismissed and the
        // activity finishes so that a new screen can be started on the issue.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        await(a::isFinishing);
        assertFalse(progress.isShowing());
        // getIssueId now returns the new issue's id, which is used to read back what the server
        // stored.
        JSONObject stored = server.issue(LASHelpCenter.getIssueId());
        assertEquals("Crash", stored.getString("title"));
        assertEquals("It does not start.", stored.getString("content"));
        assertEquals("Ann", stored.getJSONObject("userInfo").getString("userName"));
        assertEquals("ann@example.com", stored.getJSONObject("userInfo").getString("email"));
        LASConversationActivity b = start(shadowOf(a).getNextStartedActivity()).get();
        // The reopened screen loads the new issue: its content is the first message, and the name,
        // email and title form is hidden.
        assertEquals("It does not start.", text(row(messages(b), 0), "las_tvChatBubble"));
        assertEquals(View.GONE, find(b, "las_input_registerContainer").getVisibility());
    }

    @Test
    public void theMessagesShowOwnOnTheRightAndSupportOnTheLeftWithDates() {
        issue(null);
        ListView list = messages(openConversation().get());
        assertEquals(2, list.getCount());
        assertEquals("It does not start.", text(row(list, 0), "las_tvChatBubble"));
        assertEquals(Gravity.RIGHT, side(row(list, 0)));
        assertEquals("Which version?", text(row(list, 1), "las_tvChatBubble"));
        assertEquals(Gravity.LEFT, side(row(list, 1)));
        // The send time is formatted as a four-digit year, month and day separated by slashes,
        // then hours and minutes.
        assertTrue(text(row(list, 1), "las_tvSendTime").matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        // A received message shows no send progress.
        assertEquals(View.GONE, part(list, 1, "las_pbSendProgress").getVisibility());
    }

    /** The text shows at once while it is sent; one that cannot be sent shows the failure icon. */
    @Test
    public void aSentTextShowsAtOnceAndIsStored() throws Exception {
        LASIssue issue = issue(null);
        LASConversationActivity a = openConversation().get();
        ListView list = messages(a);
        field(a, "las_input_edContent").setText("Version 2.1");
        find(a, "las_input_btnSend").performClick();
        // before the reply can be delivered: the row the list shows next
        View sending = list.getAdapter().getView(2, null, list);
        assertEquals("Version 2.1", text(sending, "las_tvChatBubble"));
        assertEquals(View.VISIBLE, ResourcesUtils.find(sending, "las_pbSendProgress").getVisibility());
        // The input is cleared as soon as the text is handed off.
        assertEquals("", field(a, "las_input_edContent").getText().toString());
        // The progress indicator disappears once the send completes.
        await(() -> row(list, 2) != null && part(list, 2, "las_pbSendProgress").getVisibility() == View.GONE);
        assertEquals(View.GONE, part(list, 2, "las_ivSendFailed").getVisibility());
        // The sent text is the third stored message, after the two that issue() set up.
        assertEquals("Version 2.1", server.issue(issue.getObjectId()).getJSONArray("msgs").getJSONObject(2).getString("content"));

        // With the server stopped the send fails; the row stays in the list and shows the failure
        // icon in place of the progress indicator.
        server.stop();
        field(a, "las_input_edContent").setText("Hello?");
        find(a, "las_input_btnSend").performClick();
        await(() -> row(list, 3) != null && part(list, 3, "las_ivSendFailed").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, part(list, 3, "las_pbSendProgress").getVisibility());
    }

    /** The first poll comes 5 s after the screen shows, so this waits longer than a reply. */
    @Test
    public void aSupportReplyArrivesByPollingAndLeavingStoresItsDate() throws Exception {
        LASIssue issue = issue(null);
        ActivityController<LASConversationActivity> screen = openConversation();
        ListView list = messages(screen.get());
        JSONObject reply = server.reply(issue.getObjectId(), "Please update.");
        await(() -> row(list, 2) != null, 30000);
        // A toast announces each reply that polling brings.
        assertEquals("You have a new reply.", ShadowToast.getTextOfLatestToast());
        assertEquals("Please update.", text(row(list, 2), "las_tvChatBubble"));
        assertEquals(Gravity.LEFT, side(row(list, 2)));
        // Pausing the screen stores the date of the newest message, which here is the reply's
        // createdAt as parsed by LASUtils.stringToDate.
        screen.pause();
        assertEquals(LASUtils.stringToDate(reply.getString("createdAt")), LASHelpCenter.getLastMessageDate());
    }

    /** Two polls in flight bring the same reply; the second, delivered after a newer poll began, is dropped. */
    @Test
    public void aReplyBroughtByTwoPollsShowsOnce() throws Exception {
        LASIssue issue = issue(null);
        LASConversationActivity a = openConversation().get();
        long shown = System.currentTimeMillis();
        ListView list = messages(a);
        server.reply(issue.getObjectId(), "Please update.");
        // polls begin 5 s after the screen shows, then every 3 s; their replies wait on the main looper
        Thread.sleep(shown + 9000 - System.currentTimeMillis());
        long end = System.currentTimeMillis() + 5000;
        while (list.getAdapter().getCount() < 3 && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).runOneTask();
        // A further 3 s lets another poll come; idle then runs everything still queued, and a
        // count of 3 shows the reply was added only once.
        Thread.sleep(3000);
        idle();
        assertEquals(3, list.getAdapter().getCount());
    }

    /** A FAQ link from support opens its item; a shorter lasfaq text and a row reused for plain text do not. */
    @Test
    public void aFaqLinkOpensItsItemAndOnlyItsOwnRowDoes() {
        LASIssue issue = issue(null);
        // The item title at the end of the link is URL-encoded; the bubble shows it decoded.
        server.reply(issue.getObjectId(), "lasfaq://i3/faq/How%20do%20I%20delete%20my%20account%3F");
        // Without the path and title this text is not treated as a link and stays plain.
        server.reply(issue.getObjectId(), "lasfaq://i3");
        LASConversationActivity a = openConversation().get();
        ListView list = messages(a);
        TextView link = (TextView) part(list, 2, "las_tvChatBubble");
        assertTrue(link.getText().toString().endsWith("How do I delete my account?"));
        link.performClick();
        // The started intent carries the link only up to /faq, without the title.
        assertEquals("lasfaq://i3/faq", shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals("lasfaq://i3", text(row(list, 3), "las_tvChatBubble"));

        // Binding position 1 into row 2's view reuses it for a plain text message, as a scrolling
        // list would.
        list.getAdapter().getView(1, row(list, 2), list);
        assertEquals("Which version?", link.getText().toString());
        link.performClick();
        // Null because the earlier started intent was already taken off, and this click started no
        // new one.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void resolvedClosesTheIssueAndAsksForAScore() throws Exception {
        LASIssue issue = issue("2");
        boolean[] scored = {false};
        // The flag sits in an array because the lambda can only capture an effectively final
        // variable.
        LASHelpCenter.setOnScoreClickedCallback(() -> scored[0] = true);
        LASConversationActivity a = openConversation().get();
        messages(a);
        assertEquals("Has your problem been solved?", prompt(a));
        // Action02 dismisses the prompt and brings back the message input.
        find(a, "las_btnAction02").performClick();
        assertEquals(View.GONE, find(a, "las_actionContainer").getVisibility());
        assertEquals(View.VISIBLE, find(a, "las_input_msgContainer").getVisibility());

        // performClick runs the listener even though its container is now gone.
        find(a, "las_btnAction01").performClick();
        // The score dialog is shown once the issue has been updated on the server, so its
        // appearance marks the update as done.
        await(() -> a.getSupportFragmentManager().findFragmentByTag("score") != null);
        assertEquals("4", server.issue(issue.getObjectId()).getString("status"));
        assertEquals("You closed this conversation. Start a new one?", prompt(a));
        Dialog dialog = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("score")).getDialog();
        View content = dialog.getWindow().getDecorView();
        assertEquals("Thank you! Would you like to rate the app?", text(content, "las_dialog_msg"));
        ResourcesUtils.find(content, "las_dialog_btnRight").performClick();
        // idle lets the dialog's dismissal and the callback run before the checks.
        idle();
        assertTrue(scored[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aRejectedOrSystemClosedIssueCanBeReopened() throws Exception {
        // Each status gets a fresh issue, made current by issue(); screens from earlier passes
        // stay in screens until the @After method.
        for (String status : new String[] {"3", "5"}) {
            LASIssue issue = issue(status);
            LASConversationActivity a = openConversation().get();
            messages(a);
            assertEquals("This conversation is closed. Reopen it?", prompt(a));
            find(a, "las_btnAction01").performClick();
            // The input returns only after the server has reopened the issue, so the wait covers
            // that round trip.
            await(() -> find(a, "las_input_msgContainer").getVisibility() == View.VISIBLE);
            // Reopening sets the issue's status to "1".
            assertEquals("1", server.issue(issue.getObjectId()).getString("status"));
            assertEquals(View.GONE, find(a, "las_actionContainer").getVisibility());
        }
    }

    @Test
    public void anIssueClosedByTheUserOffersANewConversation() {
        issue("4");
        LASConversationActivity a = openConversation().get();
        messages(a);
        assertEquals("You closed this conversation. Start a new one?", prompt(a));
        find(a, "las_btnAction01").performClick();
        // Starting a new conversation finishes this screen and clears the current issue before
        // anything is sent.
        assertTrue(a.isFinishing());
        assertNull(LASHelpCenter.getIssueId());
        LASConversationActivity b = start(shadowOf(a).getNextStartedActivity()).get();
        // With no current issue the new screen shows the form and has no messages fragment.
        assertEquals(View.VISIBLE, find(b, "las_input_registerContainer").getVisibility());
        assertNull(b.getSupportFragmentManager().findFragmentById(ResourcesUtils.id("las_fragment_holder1")));
    }
}
