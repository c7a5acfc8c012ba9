package as.leap;

import as.leap.callback.FindCallback;
import as.leap.callback.GetCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import as.leap.utils.DeviceInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import unnamed.FaqItemRequest;
import unnamed.FaqSectionRequest;
import unnamed.HelpRequest;

/**
 * {@code LASFaqManager} manages {@link LASFaqSection} and {@link LASFaqItem}.
 * 
 */
public final class LASFaqManager {
	
	// not allowed to instantiate.
	private LASFaqManager() {

	}
	
	/**
	 * Sort is descending by "seq"; ties fall back to newest updatedAt, then to title in reverse
	 * order. Every object must have a "seq" number or the comparison throws NullPointerException.
	 */
	private static <T extends LASObject> void sortObjects(List<T> objects) {
		// descending by seq value, then by updatedAt, then by title.
		Collections.sort(objects, new Comparator<T>() {
			@Override
			public int compare(T lhs, T rhs) {
				Number lhsSeq = lhs.getNumber("seq");
				Number rhsSeq = rhs.getNumber("seq");
				// if the seq values are equal, order by updatedAt.
				if (lhsSeq.doubleValue() == rhsSeq.doubleValue()) {
					Date lhsUpdatedAt = lhs.getUpdatedAt();
					Date rhsUpdatedAt = rhs.getUpdatedAt();
					if (lhsUpdatedAt != null && rhsUpdatedAt != null) {
						return rhsUpdatedAt.compareTo(lhsUpdatedAt);
					} else if (lhsUpdatedAt != rhsUpdatedAt) {
						// exactly one date is missing: the undated object goes last.
						return lhsUpdatedAt == null ? 1 : -1;
					} else {
						String lhsTitle = lhs.getString("title");
						String rhsTitle = rhs.getString("title");
						if (lhsTitle != null && rhsTitle != null) {
							return rhsTitle.compareTo(lhsTitle);
						}
					}
				}

				return Double.compare(rhsSeq.doubleValue(), lhsSeq.doubleValue());
			}

		});
	}



	/**
	 * List all the sections, the result will call back to
	 * {@code FindCallback#done(List<T>, LASException)}
	 * 
	 * @param callback
	 *            {@code FindCallback}
	 */
	public static void findSectionsByAppId(
			final FindCallback<LASFaqSection> callback) {
		LASQuery<LASFaqSection> query = LASQuery
				.getQuery(LASFaqSection.class);

		FaqSectionRequest request = new FaqSectionRequest(HelpRequest.RequestContext.FAQ_SECTIONS, query);

		request.send(new FindCallback<LASFaqSection>() {
			@Override
			public void done(List<LASFaqSection> objects, LASException e) {
				if (e == null) {
					// An empty result is turned into a not-found error with a null list, so
					// callers never receive an empty list.
					if (objects.isEmpty()) {
						objects = null;
						e = LASExceptionHandler.notFound();
					} else {
						sortObjects(objects);
					}
				} else {
					objects = null;
				}
				// Any failure is passed on with a null list, never a partial list.
				callback.internalDone(objects, e);
			}
		});
	}

	/**
	 * List all the {@code LASFaqItem} by a specified
	 * {@code LASFaqSection}.
	 * <p>
	 * The result will call back to
	 * {@code FindCallback#done(List<T>, LASException)}
	 * </p>
	 * 
	 * @param sectionId
	 * @param callback
	 *            {@code FindCallback}
	 */
	public static void findSectionItems(final String sectionId,
			final FindCallback<LASFaqItem> callback) {
		LASQuery<LASFaqItem> query = LASQuery
				.getQuery(LASFaqItem.class);
		query.whereEqualTo("sectionId", sectionId);

		FaqItemRequest request = new FaqItemRequest(HelpRequest.RequestContext.FAQ_ITEMS, query);

		request.send(new FindCallback<LASFaqItem>() {
			@Override
			public void done(List<LASFaqItem> objects, LASException e) {
				if (e == null) {
					if (objects.isEmpty()) {
						objects = null;
						e = LASExceptionHandler.notFound();
					} else {
						sortObjects(objects);
					}
				} else {
					objects = null;
				}
				callback.internalDone(objects, e);
			}
		});

	}

	/**
	 * Get the {@code LASFaqItem} by a specified objectId.
	 * <p>
	 * The result will call back to
	 * {@code GetCallback#done(LASFaqItem, LASException)}
	 * </p>
	 * 
	 * @param objectId
	 * @param callback
	 *            {@code GetCallback}.
	 */
	public static void getItem(final String objectId,
			final GetCallback<LASFaqItem> callback){
		LASQuery<LASFaqItem> query = LASQuery
				.getQuery(LASFaqItem.class);
		// The lookup is by objectId, so at most one match is expected and the first one is used.
		query.whereEqualTo("objectId", objectId);

		FaqItemRequest request = new FaqItemRequest(HelpRequest.RequestContext.FAQ_ITEMS, query);

		request.send(new FindCallback<LASFaqItem>() {
			@Override
			public void done(List<LASFaqItem> objects, LASException e) {
				if (e != null) {
					if (callback != null) {
						callback.internalDone(null, e);
					}
				} else if (objects.isEmpty()) {
					// The callback is null-checked only in the error branch; a null callback
					// throws here.
					callback.internalDone(null, LASExceptionHandler.notFound());
				} else {
					LASFaqItem item = objects.get(0);
					callback.internalDone(item, null);
				}
			}
		});
	}

	/**
	 * Full text search the {@code LASFaqItem}.
	 * <p>
	 * The result will call back to
	 * {@code FindCallback#done(List<T>, LASException)}
	 * </p>
	 * 
	 * @param keyword
	 * @param callback
	 *            {@code FindCallback}.
	 */
	public static void fullTextSearchItems(String keyword,
			final FindCallback<LASFaqItem> callback) {
		// The keyword is appended as is, without URL encoding, followed by the device locale as
		// langCode, e.g. "login&langCode=en_US".
		String query = keyword + "&langCode="
				+ DeviceInfo.getLocale();

		FaqItemRequest request = new FaqItemRequest(HelpRequest.RequestContext.FAQ_SEARCH, query);

		request.send(new FindCallback<LASFaqItem>() {
			@Override
			public void done(List<LASFaqItem> objects, LASException e) {
				if (e == null) {
					if (objects.isEmpty()) {
						objects = null;
						e = LASExceptionHandler.notFound();
					} else {
						sortObjects(objects);
					}
				} else {
					objects = null;
				}
				callback.internalDone(objects, e);
			}
		});
	}
}
