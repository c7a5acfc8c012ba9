/*
 * Walks the FAQ screens under Robolectric: sections, then a section's items, then an item's
 * detail, together with search results, the contact action, FAQ links opened in the dialog
 * activity, recreation while a reply is pending, and a failed load. Each screen is built from the
 * intent the previous one recorded, through next(), which also checks the target class, so the
 * navigation is tested along with the content. list() waits until a screen's fragment has either
 * filled its adapter or set its empty view, and rows() renders every adapter position to read its
 * text.
 */
package as.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import as.leap.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FaqScreensTest extends WithServer {

    /** Builds the activity that the last one started, as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the component's class first makes a wrong navigation fail here, not in a later
        // cast or lookup.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The app opens the FAQs from one of its activities. */
    private static LASFaqListActivity openFaqs() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        LASHelpCenter.openFaqs(app);
        return next(app, LASFaqListActivity.class);
    }

    /** The list of the screen's fragment once its reply has arrived. */
    private static ListView list(Activity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // A load that brings nothing leaves the adapter empty but sets an empty view, so waiting
        // on either one ends in both cases.
        await(() -> list.getAdapter().getCount() > 0 || list.getEmptyView() != null);
        return list;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing no convertView builds a fresh row for each position; each row is a plain
            // TextView.
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    private static void tap(ListView list, String row) {
        // The position is found by text, so the row's text must be among the rows rendered.
        int position = rows(list).indexOf(row);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // idle runs what the click queued, such as starting the next activity or loading the
        // detail.
        idle();
    }

    private static String emptyText(ListView list) {
        return ((TextView) list.getEmptyView()).getText().toString();
    }

    private static String shownContent(Activity activity) {
        WebView webView = (WebView) activity.findViewById(ResourcesUtils.id("las_webview"));
        // The detail is loaded with loadDataWithBaseURL; the shadow keeps the data of the last
        // such call.
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void sectionsItemsAndDetailAreShown() {
        LASFaqListActivity faqs = openFaqs();
        ListView sections = list(faqs);
        assertEquals(List.of("Troubleshooting", "Payments", "Account"), rows(sections));
        // The divider height comes from a dimension resource, not from the platform default.
        assertEquals(ResourcesUtils.dimen("las_hc_listview_divider_height"), sections.getDividerHeight());

        tap(sections, "Payments");
        LASQuestionListActivity questions = next(faqs, LASQuestionListActivity.class);
        ListView items = list(questions);
        assertEquals(List.of("How do I get a refund?", "Which payment methods do you accept?"), rows(items));

        tap(items, "How do I get a refund?");
        // Tapping an item sets the activity title to the question and shows its answer in the web
        // view.
        assertEquals("How do I get a refund?", questions.getTitle().toString());
        assertTrue(shownContent(questions).startsWith("<p>Refunds are possible within 14 days"));
    }

    @Test
    public void aSectionWithoutItemsShowsNotFound() {
        LASFaqListActivity faqs = openFaqs();
        tap(list(faqs), "Troubleshooting");
        ListView items = list(next(faqs, LASQuestionListActivity.class));
        assertEquals(0, items.getAdapter().getCount());
        // An empty section shows the not-found text as the list's empty view.
        assertEquals(ResourcesUtils.str("las_hc_msg_notFound"), emptyText(items));
    }

    @Test
    public void theSearchViewListsTheHitsWhichOpenTheirDetail() throws Exception {
        // An item added to section s3 gives the search a hit.
        server.addItem(new JSONObject("{\"sectionId\":\"s3\",\"title\":\"The app freezes\",\"content\":\"<p>Restart the phone.</p>\",\"seq\":1}"));
        LASFaqListActivity faqs = openFaqs();
        MenuItem item = shadowOf(faqs).getOptionsMenu().findItem(ResourcesUtils.id("las_action_search"));
        // Expanding the item creates its SearchView; setQuery with submit true starts the result
        // activity.
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        search.setQuery("freezes", true);
        idle();

        LASQuestionQueryResultActivity results = next(faqs, LASQuestionQueryResultActivity.class);
        ListView hits = list(results);
        assertEquals(List.of("The app freezes"), rows(hits));
        tap(hits, "The app freezes");
        assertEquals("<p>Restart the phone.</p>", shownContent(results));
    }

    @Test
    public void theContactItemStartsTheConversation() {
        LASFaqListActivity faqs = openFaqs();
        // as a tap on the action bar item does
        assertTrue(shadowOf(faqs).getOptionsMenu().performIdentifierAction(ResourcesUtils.id("las_action_contact"), 0));
        assertEquals(LASConversationActivity.class.getName(),
                shadowOf(faqs).getNextStartedActivity().getComponent().getClassName());
    }

    /** The link as LASMessagesFragment.bindTextMessage builds it from a message. */
    @Test
    public void aFaqLinkShowsItsItem() {
        Intent intent = new Intent().setData(Uri.parse("lasfaq://i3/faq"));
        LASFaqDialogActivity dialog = Robolectric.buildActivity(LASFaqDialogActivity.class, intent).setup().get();
        // The web view appears only after the linked item has loaded.
        await(() -> dialog.findViewById(ResourcesUtils.id("las_webview")) != null);
        assertEquals("How do I delete my account?", dialog.getTitle().toString());
        assertTrue(shownContent(dialog).contains("Your data is removed within 30 days."));

        // started without a link, it shows no item
        LASFaqDialogActivity none = Robolectric.buildActivity(LASFaqDialogActivity.class, new Intent()).setup().get();
        // An intent without data leads to no item load, so no web view is added.
        assertNull(none.findViewById(ResourcesUtils.id("las_webview")));
    }

    /** The sections' reply arrives after the screen was recreated, as on rotation. */
    @Test
    public void theSectionsShowAfterTheScreenIsRecreated() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        LASHelpCenter.openFaqs(app);
        // not yet visible, so nothing has run the main looper, where the reply waits
        ActivityController<LASFaqListActivity> faqs =
                Robolectric.buildActivity(LASFaqListActivity.class, shadowOf(app).getNextStartedActivity()).create().start().resume();
        // The sleep gives the reply time to arrive and be queued; recreate then replaces the
        // instance, and the list of the new one still receives the sections.
        Thread.sleep(500);
        faqs.recreate();
        assertEquals(List.of("Troubleshooting", "Payments", "Account"), rows(list(faqs.get())));
    }

    /** With the stand-in down, the sections show not-found and the new-message check shows the error. */
    @Test
    public void aFailedLoadShowsNotFoundAndTheErrorDialog() throws Exception {
        LASIssue issue = new LASIssue();
        // An issue holding only an objectId is enough for the check for new messages.
        issue.mergeFromJson(new JSONObject("{\"objectId\":\"x1\"}"));
        LASHelpCenter.setCurrentIssue(issue);
        // A current issue plus a last message date makes opening the FAQs also check for new
        // messages.
        LASHelpCenter.setLastMessageDate(new Date());
        // With the server stopped, both the sections and the new-message check fail.
        server.stop();

        ListView sections = list(openFaqs());
        assertEquals(ResourcesUtils.str("las_hc_msg_notFound"), emptyText(sections));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The error dialog's message includes the name of the connection error.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("NoConnectionError"));
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ResourcesUtils.str("las_hc_ok"), ok.getText().toString());
        // The OK button dismisses the dialog once idle has run.
        ok.performClick();
        idle();
        assertFalse(dialog.isShowing());
    }
}
