/*
 * Shows one issue's messages as a chat list. loadIssue fetches the issue once and fills the shared
 * messages list; a timer then polls for newer messages, first after five seconds and then every
 * three, and appends each batch. MessageAdapter reads the same list, picks a right or left bubble
 * by mFromSelf, and binds text, FAQ links or images. The host activity must be an LASActivity that
 * implements both callback interfaces, since onCreateView and onAttach cast it. Polling runs only
 * while resumed and after the first load; onPause saves the newest message date.
 */
package as.leap;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.method.ArrowKeyMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import as.leap.callback.FindCallback;
import as.leap.callback.GetCallback;
import as.leap.exception.LASException;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import as.leap.utils.BitmapUtils;
import as.leap.utils.LASUtils;
import as.leap.utils.ResourcesUtils;
import as.leap.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LASMessagesFragment extends ListFragment {

	private String TAG = LASMessagesFragment.class.getName();

	public static final String EXTRA_ISSUE_ID = "issueId";
	public static final String EXTRA_ISSUE_LANGUAGE = "issueLangCode";

	private LASActivity activity;
	private MessageAdapter messageAdapter;
	/**
	 * The adapter reads this list directly, so each change here is followed by a notify call on
	 * it.
	 */
	private List<LASMessage> messages = new ArrayList<LASMessage>();
	private FindIssueCallback findIssueCallback;
	private ClickChatBubbleCallback clickChatBubbleCallback;
	private String issueId;
	private String issueLangCode;
	private ImageLoader imageLoader;
	/**
	 * Read on the timer thread; false between onPause and onResume, so ticks do nothing while the
	 * fragment is hidden.
	 */
	private volatile boolean resumed;
	private Timer refreshTimer;
	/**
	 * Set once the first load finishes, even on error, so polling never runs before the initial
	 * list is in place.
	 */
	private volatile boolean listLoaded;
	/**
	 * Date of the newest message shown. Polling asks only for messages after it, and onPause
	 * stores it as the last seen message date. Read on the timer thread, hence volatile.
	 */
	private volatile Date latestMessageTime;
	/**
	 * Date of the last batch appended. A poll result that asked for messages after an older date
	 * arrives after that batch and repeats it, so it is dropped.
	 */
	private Date lastSeenTime;
	
	public interface FindIssueCallback {
		void onIssueFind(List<LASIssue> issues);
	}

	public interface ClickChatBubbleCallback {
		void onClickImageBubble(LASMessage msg);
	}

	/**
	 * The issue id and language travel in the arguments bundle, which onCreate reads back.
	 */
	public static LASMessagesFragment newInstance(String issueId, String langCode) {
		LASMessagesFragment f = new LASMessagesFragment();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_ISSUE_ID, issueId);
		bundle.putString(EXTRA_ISSUE_LANGUAGE, langCode);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		listLoaded = false;
		lastSeenTime = null;
		Bundle bundle = getArguments();
		if (bundle != null) {
			issueId = bundle.getString(EXTRA_ISSUE_ID);
			issueLangCode = bundle.getString(EXTRA_ISSUE_LANGUAGE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.activity = (LASActivity)getActivity();
		this.imageLoader = LASUtils.getImageLoader(getActivity());
		this.messageAdapter = new MessageAdapter(this.activity, messages);
		setListAdapter(this.messageAdapter);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setDividerHeight(0);
		// The list stays hidden behind the progress indicator until loadIssue's callback calls
		// setListShown(true).
		setListShown(false);
		// setOverScrollMode needs API 9.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		loadIssue();
	}

	/**
	 * Called from every onResume; the null check keeps a single timer. That timer lives until
	 * onDestroy and keeps ticking while paused, each tick returning early because resumed is
	 * false.
	 */
	private void startRefreshTimer() {
		if (refreshTimer != null) {
			return;
		}
		TimerTask refreshTask = new TimerTask() {
			@Override
			public void run() {
				if (!resumed) {
					return;
				}
				if (!listLoaded) {
					return;
				}
				fetchNewMessages();
			}
		};
		refreshTimer = new Timer();
		refreshTimer.schedule(refreshTask, 5000L, 3000L);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
		// With no message date yet, nothing is stored and the earlier saved date stays.
		if (latestMessageTime != null) {
			LASHelpCenter.setLastMessageDate(latestMessageTime);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		startRefreshTimer();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}
	
	/**
	 * Each request keeps the date it asked after, so the duplicate check below only drops a result
	 * that a batch appended after this request started has already shown.
	 */
	private void fetchNewMessages() {
		final Date requestedAfter = latestMessageTime;
		LASIssueManager.findNewMessages(issueId, requestedAfter, new FindCallback<LASMessage>() {
			@Override
			public void done(List<LASMessage> objects, LASException error) {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				if (error != null) {
					LASLog.e(TAG, error);
					return;
				}
				// Example: two polls both ask after T1; the first returns a batch ending at T2 and
				// sets lastSeenTime to T2, so the second, still carrying T1, is dropped instead of
				// appending the same messages again. Before any batch lastSeenTime is null and
				// every result passes.
				if (lastSeenTime != null && !lastSeenTime.equals(requestedAfter)) {
					return;
				}
				if (objects.size() > 0) {
					// The last element's date becomes the lower bound for the next poll.
					latestMessageTime = objects.get(objects.size()-1).getCreatedAt();
					messages.addAll(objects);
					messageAdapter.notifyDataSetChanged();
					lastSeenTime = new Date(latestMessageTime.getTime());
					ToastUtils.showToast(activity, ResourcesUtils.str("las_hc_msg_notifyHasNewMessage"));
				}
			}
		});
	}
	
	private void loadIssue() {
		LASIssueManager.getInBackground(issueId, new GetCallback<LASIssue>() {
			@Override
			public void done(LASIssue object, LASException e) {
				// Still marks the list as loaded so polling can start, but changes no views of a
				// finishing activity or a destroyed view.
				if (activity == null || activity.isFinishing() || getView() == null) {
					listLoaded = true;
					return;
				}
				setListShown(true);
				if (e != null) {
					LASLog.e(TAG, e);
					setEmptyText(ResourcesUtils.str("las_hc_msg_notFound"));
					listLoaded = true;
				} else {
					// Cleared first so a repeated load replaces entries rather than duplicating
					// them.
					messages.clear();
					List<LASMessage> issueMessages = LASMessage.convertToMessages(object);
					messages.addAll(issueMessages);
					if (issueMessages != null && issueMessages.size() > 0) {
						// convertToMessages sorts by date, so the last entry is the newest and
						// becomes the start point for polling.
						latestMessageTime = issueMessages.get(issueMessages.size()-1).getCreatedAt();
					}
					findIssueCallback.onIssueFind(Arrays.asList(object));
					messageAdapter.notifyDataSetChanged();
					// Scrolls to the newest message at the bottom.
					getListView().setSelection(getListView().getCount()-1);
					listLoaded = true;
				}				
			}
		});		
	}

	/**
	 * Appends one message, such as one the user is sending, and scrolls to it; the list view must
	 * already exist.
	 */
	public void updateUI(LASMessage message) {
		messages.add(message);
		messageAdapter.notifyDataSetChanged();
		getListView().setSelection(getListView().getCount() - 1);
	}

	public void updateList() {
		// Invalidation makes the list rebind every row, so status changes on existing messages
		// show.
		messageAdapter.notifyDataSetInvalidated();
	}

	//Mark: - accessors used by the send callbacks
	public static String getTagName(LASMessagesFragment fragment) {
		return fragment.TAG;
	}

	public static MessageAdapter getMessageAdapter(LASMessagesFragment fragment) {
		return fragment.messageAdapter;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Either cast throws ClassCastException if the activity lacks that interface.
		findIssueCallback = (FindIssueCallback)activity;
		clickChatBubbleCallback = (ClickChatBubbleCallback)activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.findIssueCallback = null;
		this.clickChatBubbleCallback = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home (up) button closes the activity.
		case android.R.id.home : 
				this.activity.finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public class MessageAdapter extends ArrayAdapter<LASMessage> {
		private static final int ITEM_TYPE_RIGHT = 0x00;
		private static final int ITEM_TYPE_LEFT = 0x01;

		public MessageAdapter(Context context, List<LASMessage> messages) {
			// Resource id 0 is never inflated because getView builds every row itself.
			super(context, 0, messages);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final LASMessage message = getItem(position);
			final ViewHolder holder;
			// The list hands back only a view of the same type, so a recycled view's layout side
			// already matches mFromSelf.
			if (convertView == null) {
				holder = new ViewHolder();
				if (message.mFromSelf) {
					convertView = getActivity().getLayoutInflater().inflate(ResourcesUtils.layout("las_hc_msg_right"),parent, false);
				} else {
					convertView = getActivity().getLayoutInflater().inflate(ResourcesUtils.layout("las_hc_msg_left"),parent, false);
				}
				holder.imageView = (ImageView)ResourcesUtils.find(convertView, "las_ivChatBubble");
				holder.textView = (TextView)ResourcesUtils.find(convertView, "las_tvChatBubble");
				holder.timeView = (TextView)ResourcesUtils.find(convertView, "las_tvSendTime");
				holder.progressBar = (ProgressBar)ResourcesUtils.find(convertView, "las_pbSendProgress");
				holder.failedView = (ImageView)ResourcesUtils.find(convertView, "las_ivSendFailed");
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			if (message.getCreatedAt() != null) {
				// Formatted with the pattern yyyy/MM/dd hh:mm; without a date the time line is
				// hidden.
				String formatDate = (String)DateFormat.format("yyyy/MM/dd hh:mm", message.getCreatedAt());
				holder.timeView.setText(formatDate);
				holder.timeView.setVisibility(View.VISIBLE);
			} else {
				holder.timeView.setVisibility(View.GONE);
			}
			holder.failedView.setVisibility(View.GONE);//default is hidden.
			bindMessage(holder, message);
			return convertView;
		}
		
		private void bindMessage(final ViewHolder holder,final LASMessage message) {
			switch (message.getType()) {
			case LASMessage.MESSAGE_TEXT:
				bindTextMessage(holder, message);
				break;
			case LASMessage.MESSAGE_ATTACHMENT:
				bindImageMessage(holder, message);
				break;
			default:break;
			}
		}
		
		/**
		 * Tapping the failed icon hides it and shows the progress bar in its place.
		 */
		private void showSendFailed(final ViewHolder holder, final LASMessage message, final byte[] messageFileBytes) {
			holder.failedView.setVisibility(View.VISIBLE);
			holder.failedView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.failedView.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.VISIBLE);
				}
			});
		}
		
		private void bindImageMessage(final ViewHolder holder,final LASMessage message) {
			holder.textView.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView.setImageDrawable(ResourcesUtils.drawable("las_hc_icon_loadingpic"));
			holder.imageView.setOnClickListener(null);
			// Marks whose image the view now shows, so a download for an earlier row is not set.
			holder.imageView.setTag(message);
			// A local cached file takes priority over the remote URL, so a picture just sent shows
			// from disk without a download.
			if (message.isCached()) {
				byte[] messageFileBytes = LASHelpCenter.readFile(message.getLocalCachedFileName());
				Bitmap bitmap = BitmapUtils.decodeByArray(getActivity(), messageFileBytes);
				holder.imageView.setImageBitmap(bitmap);
			} else if (message.mAttachment != null) {
				String url = message.mAttachment;
				if (!url.startsWith("http")) {
					url = "http://"+url;
				}
				// Default and error ids of 0 leave the loading placeholder set above in place when
				// no bitmap arrives.
				imageLoader.get(url, createImageListener(message, holder.imageView, 0, 0));
			} 
			if (message.mIsSending) {
				holder.progressBar.setVisibility(View.VISIBLE);
			} else {
				holder.progressBar.setVisibility(View.GONE);
				// Not sending and with no date counts as a failed send, so the failed icon shows.
				if (message.getCreatedAt() == null) {
					if (message.isCached()) {
						byte[] messageFileBytes = LASHelpCenter.readFile(message.getLocalCachedFileName());
						showSendFailed(holder, message, messageFileBytes);
					} else {
						showSendFailed(holder, message, null);
					}
				} else {
					holder.failedView.setVisibility(View.GONE);
				}
			    // Image taps reach the host activity only for messages that are not sending.
			    holder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.imageView.setEnabled(false);
						clickChatBubbleCallback.onClickImageBubble(message);
						holder.imageView.setEnabled(true);
					}
				});
			}
		}
		
		private void bindTextMessage(final ViewHolder holder,final LASMessage message) {				
			String content = message.getContent();
			String parts[] = content.split("/");
			// A link has the item id and title as its third and fifth parts; anything shorter is text.
			if (content.startsWith("lasfaq://") && parts.length > 4) {
				final String link = parts[0] + "/" + parts[1] + "/" + parts[2] + "/" + parts[3];
				String title = Uri.decode(parts[4]);
				Spanned spanContent = Html.fromHtml(ResourcesUtils.str("las_hc_hint_faq") + "<a href='"+link+"'>"+title+"</a>");
				holder.textView.setText(spanContent);
				// opens the linked FAQ entry
				holder.textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setData(Uri.parse(link));
						intent.putExtra(EXTRA_ISSUE_LANGUAGE, issueLangCode);
						intent.setClass(activity, LASFaqDialogActivity.class);
						activity.startActivity(intent);
					}
				});
			} else {
				holder.textView.setText(message.getContent());			
				// A recycled row may still carry the link's listener.
				holder.textView.setOnClickListener(null);
			}
			
			// Making the bubble focusable and long-clickable, with the arrow-key movement method
			// and a spannable buffer, lets the user select its text; setting the text again
			// converts it to that buffer.
			holder.textView.setFocusableInTouchMode(true);
			holder.textView.setFocusable(true);
			holder.textView.setClickable(true);
			holder.textView.setLongClickable(true);
			holder.textView.setMovementMethod(ArrowKeyMovementMethod.getInstance());
			holder.textView.setText(holder.textView.getText(), TextView.BufferType.SPANNABLE);
			holder.textView.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.GONE);
			if (message.mIsSending) {
				holder.progressBar.setVisibility(View.VISIBLE);
			} else {
				holder.progressBar.setVisibility(View.GONE);
				// The same rule as for images: not sending and with no date shows the failed icon.
				if (message.getCreatedAt() == null) {
					showSendFailed(holder, message, null);
				} else {
					holder.failedView.setVisibility(View.GONE);
				}
			}
		}
		
		@Override
		public int getItemViewType(int position) {
			LASMessage msg = getItem(position);
			if (msg.mFromSelf) {
				return ITEM_TYPE_RIGHT;
			} else {
				return ITEM_TYPE_LEFT;
			}
		}
		
		@Override
		public int getViewTypeCount() {
			// Two types: right for the user's own messages, left for the others.
			return 2;
		}

		public class ViewHolder {
			public ImageView imageView;
			public TextView textView;
			public TextView timeView;
			public ProgressBar progressBar;
			public ImageView failedView;

			private ViewHolder() {}
		}
		
		/**
		 * Keeps the message and the view so a late response can check that the row still shows
		 * that message.
		 */
		private ImageLoader.ImageListener createImageListener(final LASMessage message,
				final ImageView imageView, final int defaultImageResId, final int errorImageResId) {
			return new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					message.setVolleyCached(false);
					if (errorImageResId != 0) {
						imageView.setImageResource(errorImageResId);
					}
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response,
						boolean isImmediate) {
					// When the image is not in its cache, Volley first answers at once with a null
					// bitmap, so the flag is cleared before the check.
					message.setVolleyCached(false);
					if (response.getBitmap() != null) {
						message.setVolleyCached(true);
						// The tag check skips the bitmap if a recycled view now belongs to another
						// message.
						if (imageView.getTag() == message) imageView.setImageBitmap(response.getBitmap());
					} else if (defaultImageResId != 0) {
						imageView.setImageResource(defaultImageResId);
					}
				}
			};
		}
	}
}
