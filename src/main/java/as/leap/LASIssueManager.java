package as.leap;

import as.leap.callback.FindCallback;
import as.leap.callback.GetCallback;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import as.leap.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.HelpRequest;
import unnamed.IssueRequest;
import unnamed.MessageRequest;

public final class LASIssueManager {

    private LASIssueManager() {
    }


    /**
     * submit the issue.
     *
     * @param issue    the object you want to submit.
     */
    public static void saveInBackground(LASIssue issue, SaveCallback callback) {

        // Device info and locale are added just before the request, so every saved issue carries
        // the current language code.
        issue.updateDeviceInfo();
        issue.put("langCode", DeviceInfo.getLocale());
        HelpRequest request = new IssueRequest(HelpRequest.RequestContext.SAVE_ISSUE, issue);
        request.send(callback);

    }


    /**
     * find all issues which belong to the install
     *
     * @param query    conditions about fetch issues, it can be null, convenient for page limit, order and so on.
     */
    public static void findAllInBackground(LASQuery<LASIssue> query, FindCallback<LASIssue> callback) {
        if (query == null) query = LASQuery.getQuery(LASIssue.class);
        // The installId filter is added to the caller's query object too, not to a copy.
        query.whereEqualTo("installId", LASInstallation.getCurrentInstallationId());

        HelpRequest req = new IssueRequest(HelpRequest.RequestContext.FIND_ISSUES, query);
        req.send(callback);
    }


    /**
     * find all issues which belong to the install, with only their messages newer than validTime
     *
     * @param query    conditions about fetch issues, it can be null, convenient for page limit, order and so on.
     * @param validTime epoch millis; messages before it are left out
     */
    public static void findAllInBackground(LASQuery<LASIssue> query, long validTime, FindCallback<LASIssue> callback) {
        if (query == null) query = LASQuery.getQuery(LASIssue.class);
        query.whereEqualTo("installId", LASInstallation.getCurrentInstallationId());

        HelpRequest req = new IssueRequest(HelpRequest.RequestContext.FIND_ISSUES, validTime, query);
        req.send(callback);
    }


    /**
     * fetch the issue by object id, it can be null;
     *
     * @param objectId represents the object id
     */
    public static void getInBackground(String objectId, GetCallback<LASIssue> callback) {

        LASQuery<LASIssue> query = LASQuery.getQuery(LASIssue.class);
        // A null id adds no filter, so the first issue of this installation is returned.
        if (objectId != null) query.whereEqualTo("objectId", objectId);
        findFirstInBackground(query, callback);
    }


    public static void getInBackground(String objectId, long validTime, GetCallback<LASIssue> callback) {

        LASQuery<LASIssue> query = LASQuery.getQuery(LASIssue.class);
        if (objectId != null) query.whereEqualTo("objectId", objectId);
        findFirstInBackground(query, validTime, callback);
    }


    //internal method
    private static void findFirstInBackground(LASQuery<LASIssue> query, final GetCallback<LASIssue> callback) {

        findAllInBackground(query, new FindCallback<LASIssue>() {
            @Override
            public void done(List<LASIssue> objects, LASException e) {
                if (e != null) callback.internalDone(null, e);
                else {
                    // IssueListTask reports an empty reply as not found, so the list holds an issue.
                    callback.internalDone(objects.get(0), null);
                }
            }
        });
    }


    private static void findFirstInBackground(LASQuery<LASIssue> query, long validTime, final GetCallback<LASIssue> callback) {

        findAllInBackground(query, validTime, new FindCallback<LASIssue>() {
            @Override
            public void done(List<LASIssue> objects, LASException e) {
                if (e != null) callback.internalDone(null, e);
                else {
                    callback.internalDone(objects.get(0), null);
                }

            }
        });
    }


    /**
     * add message to the issue
     *
     * @param message  the message you want to save
     */
    public static void addMessageInBackground(final LASMessage message, final SaveCallback callback) {

        HelpRequest req = new MessageRequest(HelpRequest.RequestContext.ADD_MESSAGE, message);
        req.send(new SaveCallback() {
            @Override public void done(LASException e) {
                if (e != null) callback.internalDone(null, e);
                else {
                    // After a successful save, the message's own updatedAt is copied as its
                    // issue's update time.
                    message.setIssueUpdatedAt(message.getUpdatedAt());
                    callback.internalDone(null, null);
                }
            }
        });
    }


    /**
     * fetch new messages of an issue which were not sent by this side.
     *
     * @param issueId  can be null, then no object id filter is applied
     */
    public static void findNewMessages(String issueId, final FindCallback<LASMessage> callback) {
        findNewMessages(issueId, null, callback);
    }


    /**
     * @param date     can be null which would use the date of the last message from the server;
     *                 if there is none either, the callback is not called
     */
    public static void findNewMessages(String issueId, Date date, final FindCallback<LASMessage> callback) {
        // An explicit date overrides the stored last message date.
        if (date == null)
            date = LASHelpCenter.getLastMessageDate();


        if (date == null) return;


        // One millisecond is added so the message at exactly the last date is not fetched again;
        // for example 1000 becomes 1001.
        getInBackground(issueId, date.getTime() + 1, new GetCallback<LASIssue>() {
            @Override public void done(LASIssue issue, LASException e) {
                if (e != null) {
                    callback.internalDone(null, e);
                } else {
                    List<LASMessage> result = new ArrayList<LASMessage>();
                    for (LASMessage msg : LASMessage.convertToMessages(issue)) {
                        // Messages this side sent are left out, so only incoming ones are counted.
                        if (msg.mFromSelf) continue;
                        result.add(msg);
                    }
                    // An empty result is reported as a not-found error with a null list, never as
                    // an empty list.
                    if (result.size() > 0) callback.internalDone(result, null);
                    else callback.internalDone(null, LASExceptionHandler.notFound());
                }

            }
        });

    }


}
