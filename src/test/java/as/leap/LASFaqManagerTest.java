/*
 * Checks the four LASFaqManager lookups against the HTTP server that WithServer starts anew for
 * each test, preloaded with FAQ sections and items. Each call gets a callback from Reply, whose
 * await pumps the main looper until the callback runs. Besides plain results, the tests cover sort
 * order, empty results and a stopped server.
 */
package as.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import as.leap.exception.LASException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LASFaqManagerTest extends WithServer {

    /**
     * Collects the titles in list order, so comparing them with a List.of checks both which
     * objects came back and in what order.
     */
    private static List<String> titles(List<? extends LASObject> objects) {
        List<String> titles = new ArrayList<String>();
        for (LASObject o : objects) titles.add(o.getString("title"));
        return titles;
    }

    @Test
    public void findSectionsByAppIdListsStoredSectionsByDescendingSeq() throws Exception {
        // The server lists sections in the order they were stored, without sorting, so this
        // section, stored last, can only come first through its higher seq.
        server.addSection(new JSONObject("{\"title\":\"Shipping\",\"seq\":9}"));
        Reply<List<LASFaqSection>> reply = new Reply<List<LASFaqSection>>();
        LASFaqManager.findSectionsByAppId(reply.<LASFaqSection>find());
        assertEquals(List.of("Shipping", "Troubleshooting", "Payments", "Account"), titles(reply.await()));
    }

    @Test
    public void findSectionItemsListsTheItemsOfOneSection() {
        Reply<List<LASFaqItem>> reply = new Reply<List<LASFaqItem>>();
        LASFaqManager.findSectionItems("s2", reply.<LASFaqItem>find());
        assertEquals(List.of("How do I get a refund?", "Which payment methods do you accept?"), titles(reply.await()));
    }

    @Test
    public void getItemReturnsTheItemOfTheId() throws Exception {
        // The server generated the objectId, so the returned copy supplies the id to look up.
        JSONObject stored = server.addItem(new JSONObject("{\"sectionId\":\"s3\",\"title\":\"App crashes\",\"content\":\"<p>Update it.</p>\",\"seq\":1}"));
        Reply<LASFaqItem> reply = new Reply<LASFaqItem>();
        LASFaqManager.getItem(stored.getString("objectId"), reply.get());
        assertEquals("<p>Update it.</p>", reply.await().getContent());
    }

    @Test
    public void fullTextSearchItemsReturnsTheHits() {
        Reply<List<LASFaqItem>> reply = new Reply<List<LASFaqItem>>();
        // The server keeps the items whose lowercased title and content contain every query word,
        // and only one preloaded item contains both words.
        LASFaqManager.fullTextSearchItems("reset password", reply.<LASFaqItem>find());
        assertEquals(List.of("How do I reset my password?"), titles(reply.await()));
    }

    /** Equal seq falls back to the newest updatedAt first. */
    @Test
    public void itemsOfEqualSeqAreSortedByNewestUpdate() throws Exception {
        // The seq-5 item leads. The two seq-1 items tie, and the later updatedAt, which the server
        // keeps as given, puts "new" before "old".
        server.addItem(new JSONObject("{\"sectionId\":\"s9\",\"title\":\"old\",\"seq\":1,\"updatedAt\":\"2026-01-01T00:00:00.000Z\"}"));
        server.addItem(new JSONObject("{\"sectionId\":\"s9\",\"title\":\"new\",\"seq\":1,\"updatedAt\":\"2026-02-01T00:00:00.000Z\"}"));
        server.addItem(new JSONObject("{\"sectionId\":\"s9\",\"title\":\"first\",\"seq\":5,\"updatedAt\":\"2025-01-01T00:00:00.000Z\"}"));
        Reply<List<LASFaqItem>> reply = new Reply<List<LASFaqItem>>();
        LASFaqManager.findSectionItems("s9", reply.<LASFaqItem>find());
        assertEquals(List.of("first", "new", "old"), titles(reply.await()));
    }

    @Test
    public void anEmptyResultIsNotFound() {
        Reply<List<LASFaqItem>> items = new Reply<List<LASFaqItem>>();
        // The server answers an empty list with status 200, yet the callback gets null and
        // OBJECT_NOT_FOUND, for a section query and a search alike.
        LASFaqManager.findSectionItems("s3", items.<LASFaqItem>find());
        assertNull(items.await());
        assertEquals(LASException.OBJECT_NOT_FOUND, items.error.getCode());

        Reply<List<LASFaqItem>> hits = new Reply<List<LASFaqItem>>();
        LASFaqManager.fullTextSearchItems("zebra", hits.<LASFaqItem>find());
        assertNull(hits.await());
        assertEquals(LASException.OBJECT_NOT_FOUND, hits.error.getCode());
    }

    @Test
    public void anUnreachableServerIsAConnectionError() {
        // With the server stopped, the connection fails and the manager reports CONNECTION_FAILED.
        server.stop();
        Reply<List<LASFaqSection>> reply = new Reply<List<LASFaqSection>>();
        LASFaqManager.findSectionsByAppId(reply.<LASFaqSection>find());
        assertNull(reply.await());
        assertEquals(LASException.CONNECTION_FAILED, reply.error.getCode());
    }
}
