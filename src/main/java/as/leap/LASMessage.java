/*
 * Models one chat entry of an issue, holding either one text or one image attachment, built from
 * the issue's raw message maps by convertToMessages and then sorted by date. applyServerFields
 * fills in the date and the self-author flag from each map. getCreatedAt falls back from that date
 * to the stored object's date, then to the issue's update date. The cached file name, the
 * in-memory bitmap and the Volley flag track local copies of an image, and the messages fragment
 * reads them when it binds rows.
 */
package as.leap;

import android.graphics.Bitmap;
import android.text.TextUtils;

import as.leap.utils.LASUtils;
import as.leap.utils.Md5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@LASClassName("_IssueMessage")
public class LASMessage extends LASObject{
	private Bitmap cachedBitmap;
	/**
	 * True only after the latest Volley response for this attachment carried a bitmap; each
	 * response or error first resets it.
	 */
	private boolean volleyCached;
	
	public static final int MESSAGE_TEXT = 0;
	public static final int MESSAGE_ATTACHMENT = 1;
	
	public Date mCreatedAt;
	public String mContent;
	public String mAttachment;
	public boolean mFromSelf;
	private String issueId;
	
	public boolean mIsSending;//message is on sending status, if failed will not be true.
	private String localCachedFileName;//the image will be saved to local path cache.
	private Date issueUpdatedAt;

	boolean isPlaceholder() {
		return false;
	}

	public LASMessage() {
		super();
	}
	
	public boolean isVolleyCached() {
		return volleyCached;
	}
	public void setVolleyCached(boolean volleyCached) {
		this.volleyCached = volleyCached;
	}
	
	public void setLocalCachedFileName(String localCachedFileName) {
		this.localCachedFileName = localCachedFileName;
	}
	public String getLocalCachedFileName() {
		return localCachedFileName;
	}
	public void setIssueUpdatedAt(Date issueUpdatedAt) {
		this.issueUpdatedAt = issueUpdatedAt;
	}
	/**
	 * With an attachment the path is the MD5 encoding of its URL string, so one URL always maps to
	 * one name; only without an attachment does the stored cached name come back.
	 */
	public String getLocalPath() {
		if (mAttachment != null) {
			return Md5.encode(mAttachment);
		} else {
			return this.localCachedFileName;
		}
	}
	public boolean isCached() {
		return !TextUtils.isEmpty(getLocalCachedFileName());
	}
	
	/**
	 * Either an attachment URL or a local cached file makes this an image entry, so an outgoing
	 * picture that has only a local file still renders as one.
	 */
	public int getType() {
		if (mAttachment != null || localCachedFileName != null) {
		        return MESSAGE_ATTACHMENT;
		} else {
		        return MESSAGE_TEXT;
		}
	}
	public void setCachedBitmap(Bitmap cachedBitmap) {
		this.cachedBitmap = cachedBitmap;
	}
	public Bitmap getCachedBitmap() {
		return cachedBitmap;
	}
	@Override
	public String toString() {
		return "[issueId="+issueId+", content="+mContent+", attachment="+mAttachment+", fromSelf="+mFromSelf+", createdAt="+mCreatedAt+"]";
	}
	
	/**
	 * One map can yield several messages: non-empty content gives one text entry, and each string
	 * in a non-empty attach list gives one image entry, all sharing that map's date and author.
	 * For example, a map with content and two attachments yields three entries with equal dates;
	 * the stable sort keeps the content entry first.
	 */
	public static List<LASMessage> convertToMessages(LASIssue issue) {
	        List<Map<String, Object>> issueMessages = issue.getMessages();
	        List<LASMessage> messageList = new ArrayList<LASMessage>();
	        for (Map<String, Object> map : issueMessages) {
	                if (hasNonEmptyString(map, "content")) {
	                        LASMessage msg = new LASMessage();
	                        msg.mContent = (String)map.get("content");
	                        msg.applyServerFields(map);
	                        msg.setIssueId(issue.getObjectId());
	                        messageList.add(msg);
	                }
	                if (hasNonEmptyList(map, "attach")) {
	                        @SuppressWarnings("unchecked")
	                        List<String> attachmentList = (List<String>)map.get("attach");
	                        for (String attachment : attachmentList) {
	                                LASMessage msg = new LASMessage();
	                                msg.mAttachment = attachment;
	                                msg.applyServerFields(map);
	                                msg.setIssueId(issue.getObjectId());
	                                messageList.add(msg);
	                        }
	                }
	        }
	        // Sorting calls getCreatedAt, which caches any fallback date into mCreatedAt; no issue
	        // update date is set here, so entries without any date stay null and sort first.
	        Collections.sort(messageList, new Comparator<LASMessage>() {
	            	private int compareCreatedAt(LASMessage object1, LASMessage object2) {
	                    // Messages without a creation date are ordered before the other one.
	            		if (object1.getCreatedAt() == null || object2.getCreatedAt() == null) {
	            			return object1.getCreatedAt() == object2.getCreatedAt() ? 0 : object1.getCreatedAt() == null ? -1 : 1;
	            		}
	                    return object1.getCreatedAt().compareTo(object2.getCreatedAt());
	            	}
	            
	            public int compare(LASMessage object1, LASMessage object2) {
	                    return compareCreatedAt(object1, object2);
	            }
	    });
	    return messageList;
	}

	/**
	 * A userType of 0, as a number or as the string "0", marks the message as written by this
	 * user; any other value leaves mFromSelf false. A missing or null createdAt leaves the date
	 * unset.
	 */
	private void applyServerFields(Map<String, Object> rawData) {
		if (rawData.containsKey("createdAt")) {
			String createdAt = (String)rawData.get("createdAt");
			if (createdAt != null) {
				this.mCreatedAt = LASUtils.stringToDate(createdAt);
			}
		}
		if (rawData.containsKey("authorInfo")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> authorInfo = (Map<String, Object>)rawData.get("authorInfo");
			Object userType = authorInfo.get("userType");
			if (0 == Integer.parseInt(userType+"")) {
				mFromSelf = true;
			}
		}
	}

	/**
	 * JSON nulls arrive as the JSONObject.NULL sentinel rather than Java null, hence the separate
	 * check.
	 */
	private static boolean hasNonEmptyString(Map<String, Object> target, String key) {
		return target.containsKey(key) && target.get(key) != null &&
			target.get(key) != JSONObject.NULL && !TextUtils.isEmpty((String)target.get(key));
	}
	
	/**
	 * Only a List with at least one element passes, so an empty attach array adds no entries.
	 */
	private static boolean hasNonEmptyList(Map<String, Object> target, String key) {
		return target.containsKey(key) && target.get(key) != null &&
			target.get(key) != JSONObject.NULL && target.get(key) instanceof List
				&& ((List<?>)target.get(key)).size() > 0;
	}
	@Override
	public Date getCreatedAt() {
		if (mCreatedAt != null) {
			return mCreatedAt;
		}
		if (super.getCreatedAt() != null) {
			this.mCreatedAt = super.getCreatedAt();
		}
		if (mCreatedAt == null) {
			mCreatedAt = this.issueUpdatedAt;
		}
		return mCreatedAt;
	}
	public void setIssueId(String issueId) {
		this.issueId = issueId;
	}
	public void setContent(String content) {
		this.mContent = content;
	}
	public void setAttachment(String attachment) {
		this.mAttachment = attachment;
	}
	public String getContent() {
		return mContent;
	}
	public String getAttachment() {
		return mAttachment;
	}
	public String getIssueId() {
		return issueId;
	}
}
