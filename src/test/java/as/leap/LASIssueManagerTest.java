/*
 * Checks LASIssueManager and LASHelpCenter against the per-test HTTP server: creating and updating
 * issues, listing and fetching them, adding messages, error codes, and finding or counting support
 * replies newer than a date. The tests read stored JSON back through server.issue and add support
 * replies through server.reply.
 */
package as.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import as.leap.callback.CountCallback;
import as.leap.exception.LASException;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LASIssueManagerTest extends WithServer {

    /**
     * Waits for a successful save. The save fills in this instance's objectId, and the server
     * turns the content into the issue's first message.
     */
    private LASIssue saveIssue(String title) {
        LASIssue issue = new LASIssue();
        issue.setTitle(title);
        issue.setContent("It does not start.");
        issue.setUserInfo("Ann", "ann@example.com");
        Reply<Void> reply = new Reply<Void>();
        LASIssueManager.saveInBackground(issue, reply.save());
        reply.await();
        assertNull(reply.error);
        return issue;
    }

    private LASMessage message(String issueId, String content) {
        LASMessage message = new LASMessage();
        message.setIssueId(issueId);
        message.setContent(content);
        return message;
    }

    @Test
    public void saveInBackgroundPostsANewIssue() throws Exception {
        LASIssue issue = saveIssue("Crash");
        // The server stores the body as it was posted, so these fields show what the SDK adds; the
        // app id is the one WithServer passed to LASConfig.initialize.
        JSONObject stored = server.issue(issue.getObjectId());
        assertEquals("Crash", stored.getString("title"));
        assertEquals("Ann", stored.getJSONObject("userInfo").getString("userName"));
        assertEquals(LASInstallation.getCurrentInstallationId(), stored.getString("installId"));
        assertEquals("en_US", stored.getString("langCode"));
        assertEquals("test-app", stored.getJSONObject("deviceInfo").getString("appId"));
    }

    @Test
    public void saveInBackgroundPutsAStatusChange() throws Exception {
        LASIssue issue = saveIssue("Crash");
        // The issue now has an objectId, so this save goes out as a PUT. The server applies the
        // status but ignores msgs, so one message remains.
        issue.changeStatus(LASIssue.Status.CLOSE_BY_APP_USER);
        Reply<Void> reply = new Reply<Void>();
        LASIssueManager.saveInBackground(issue, reply.save());
        reply.await();
        assertNull(reply.error);
        assertEquals("4", server.issue(issue.getObjectId()).getString("status"));
        assertEquals(1, server.issue(issue.getObjectId()).getJSONArray("msgs").length());
    }

    @Test
    public void findAllInBackgroundListsTheIssuesOfThisInstallation() {
        saveIssue("First");
        saveIssue("Second");
        Reply<List<LASIssue>> reply = new Reply<List<LASIssue>>();
        // The server sorts issues newest createdAt first, and its timestamps strictly increase, so
        // "Second" leads. Each test starts an empty server, hence the count of 2.
        LASIssueManager.findAllInBackground(null, reply.<LASIssue>find());
        List<LASIssue> issues = reply.await();
        assertEquals(2, issues.size());
        assertEquals("Second", issues.get(0).getString("title"));
    }

    @Test
    public void getInBackgroundReturnsTheIssueWithItsMessages() {
        LASIssue saved = saveIssue("Crash");
        Reply<LASIssue> reply = new Reply<LASIssue>();
        LASIssueManager.getInBackground(saved.getObjectId(), reply.get());
        LASIssue issue = reply.await();
        assertEquals(LASIssue.Status.CREATED, issue.getStatus());
        // The first message is the issue content, which the server stored as sent by the user, so
        // it reads as from self.
        List<LASMessage> messages = LASMessage.convertToMessages(issue);
        assertEquals("It does not start.", messages.get(0).getContent());
        assertEquals(true, messages.get(0).mFromSelf);
    }

    @Test
    public void addMessageInBackgroundStoresTheMessage() throws Exception {
        LASIssue issue = saveIssue("Crash");
        LASMessage message = message(issue.getObjectId(), "Still broken");
        Reply<Void> reply = new Reply<Void>();
        LASIssueManager.addMessageInBackground(message, reply.save());
        reply.await();
        assertNull(reply.error);
        assertNotNull(message.getCreatedAt());
        // The new message sits at index 1, after the issue content at index 0.
        assertEquals("Still broken", server.issue(issue.getObjectId()).getJSONArray("msgs").getJSONObject(1).getString("content"));
    }

    @Test
    public void aServerErrorIsGivenAsLASException() {
        Reply<Void> reply = new Reply<Void>();
        // An unknown issue id gets a 404 with errorCode 101, and that code reaches the callback as
        // the LASException code.
        LASIssueManager.addMessageInBackground(message("no-such-issue", "hello"), reply.save());
        reply.await();
        assertEquals(101, reply.error.getCode());
    }

    /** Only the support's messages newer than the date come back. */
    @Test
    public void findNewMessagesLeavesOutOwnAndOlderMessages() throws Exception {
        LASIssue issue = saveIssue("Crash");
        server.reply(issue.getObjectId(), "Which version?");
        Date seen = new Date();
        // The pause keeps the second reply's timestamp after seen.
        Thread.sleep(2);
        server.reply(issue.getObjectId(), "Try version 2.");
        Reply<Void> sent = new Reply<Void>();
        // This message of the user's own is also newer than seen, yet the result leaves it out, so
        // only support replies count.
        LASIssueManager.addMessageInBackground(message(issue.getObjectId(), "Thanks"), sent.save());
        sent.await();

        Reply<List<LASMessage>> reply = new Reply<List<LASMessage>>();
        LASIssueManager.findNewMessages(issue.getObjectId(), seen, reply.<LASMessage>find());
        List<LASMessage> messages = reply.await();
        assertEquals(1, messages.size());
        assertEquals("Try version 2.", messages.get(0).getContent());
        assertFalse(messages.get(0).mFromSelf);

        Reply<List<LASMessage>> none = new Reply<List<LASMessage>>();
        // Nothing is newer than now, and that is reported as OBJECT_NOT_FOUND, not as an empty
        // list.
        LASIssueManager.findNewMessages(issue.getObjectId(), new Date(), none.<LASMessage>find());
        none.await();
        assertEquals(LASException.OBJECT_NOT_FOUND, none.error.getCode());
    }

    @Test
    public void getMessageCountInBackgroundCountsRepliesSinceTheLastSeenMessage() throws Exception {
        LASIssue issue = saveIssue("Crash");
        // getMessageCountInBackground counts from the current issue and last-seen date set here.
        // The pause keeps both replies after that date.
        LASHelpCenter.setCurrentIssue(issue);
        LASHelpCenter.setLastMessageDate(new Date());
        Thread.sleep(2);
        server.reply(issue.getObjectId(), "Which version?");
        server.reply(issue.getObjectId(), "Are you there?");
        // The arrays let the anonymous callback hand its results back, and await pumps the main
        // looper until done is set.
        final int[] count = {0};
        final boolean[] done = {false};
        LASHelpCenter.getMessageCountInBackground(new CountCallback() {
            @Override
            public void done(int n, LASException e) {
                count[0] = n;
                done[0] = true;
            }
        });
        await(() -> done[0]);
        assertEquals(2, count[0]);
    }
}
