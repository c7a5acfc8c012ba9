/*
 * Bottom input bar of a conversation screen: a text field with send and album buttons, plus an
 * action panel offering a status change. newInstance passes whether the conversation is new and
 * the issue status as arguments, and onViewCreated uses both to choose which controls are visible.
 * onAttach takes the three callbacks from the host activity and onDetach clears them. Send
 * forwards text through SendMessageCallback, the album button through AlbumClickCallback, and the
 * action buttons report a target status through ShowDialogCallback.
 */
package as.leap;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import as.leap.utils.ResourcesUtils;

public class LASInputToolsFragment extends Fragment {

    /**
     * The host activity must implement this; onAttach casts to it unconditionally.
     */
    public static interface AlbumClickCallback {
        void onClickAlbum();
    }

    /**
     * Optional for the host: onAttach keeps it only when the activity implements it, leaving the
     * field null otherwise.
     */
    public static interface ShowDialogCallback {
        void onDialogShowing(LASIssue.Status status);
    }

    public static interface SendMessageCallback {
        void onTextMessageSend(String text);

        void onNewIssueCreated(String title, String content, String email, String contact);
    }

    public static final String EXTRA_IS_NEW_CONVERSATION = "isNewConversation";
    public static final String EXTRA_STATUS = "status";
    private AlbumClickCallback albumCallback;
    private SendMessageCallback sendCallback;
    private ShowDialogCallback dialogCallback;
    private boolean isNewConversation;
    private LASIssue.Status status;

    private EditText inputField;
    private ImageButton sendButton;
    private TextView actionHint;
    private Button firstActionButton;
    private Button secondActionButton;
    private View actionContainer;
    private View msgContainer;
    private ImageButton albumButton;


    public static LASInputToolsFragment newInstance(boolean isNewConversation, LASIssue.Status issueStatus) {
        LASInputToolsFragment fragment = new LASInputToolsFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_IS_NEW_CONVERSATION, isNewConversation);
        args.putSerializable(EXTRA_STATUS, issueStatus);
        fragment.setArguments(args);
        return fragment;
    }


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isNewConversation = bundle.getBoolean(EXTRA_IS_NEW_CONVERSATION);
            // Null when the bundle lacks a status; the switch in onViewCreated needs a non-null
            // value.
            status = (LASIssue.Status) bundle.getSerializable(EXTRA_STATUS);

        }


    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        return inflater.inflate(ResourcesUtils.layout("las_hc_fragment_input_tools"), container, false);

    }

    private boolean isInputValid() {
        // Trimming applies only to this check, so "   " is rejected while " hi " passes and is
        // sent untrimmed by the send handler.
        String text = inputField.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            // The error is shown on the field and focus moves there so the user can correct the
            // text.
            inputField.setError(ResourcesUtils.str("las_hc_errMsg_empty_msg"));
            inputField.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Hides the same panel as dismissReOpenedAction; the two exist for the separate "not yet"
     * handlers.
     */
    public void dismissResolvedAction() {
        actionContainer.setVisibility(View.GONE);
    }

    public void dismissReOpenedAction() {
        actionContainer.setVisibility(View.GONE);
    }

    public void showMsgTools(boolean show) {

        if (show) msgContainer.setVisibility(View.VISIBLE);
        else msgContainer.setVisibility(View.GONE);
    }

    /**
     * Every show method reuses the same hint and two buttons and replaces their listeners, so only
     * the prompt shown last stays active.
     */
    private void showResolvedAction() {
        actionContainer.setVisibility(View.VISIBLE);
        actionHint.setText(ResourcesUtils.str("las_hc_msg_isResolved"));
        firstActionButton.setText(ResourcesUtils.str("las_hc_resolved"));
        secondActionButton.setText(ResourcesUtils.str("las_hc_notYet"));

        firstActionButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Asks the host to confirm closing the issue as the app user.
                dialogCallback.onDialogShowing(LASIssue.Status.CLOSE_BY_APP_USER);
            }
        });

        secondActionButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // "Not yet" on the resolved prompt also brings back the message tools, unlike the
                // reopen and create prompts, which only hide the panel.
                dismissResolvedAction();
                showMsgTools(true);
            }
        });

    }

    public void showReopendAction() {
        actionContainer.setVisibility(View.VISIBLE);
        actionHint.setText(ResourcesUtils.str("las_hc_msg_isReopened"));
        firstActionButton.setText(ResourcesUtils.str("las_hc_reopen"));
        secondActionButton.setText(ResourcesUtils.str("las_hc_notYet"));


        firstActionButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Requests moving the issue back to IN_PROGRESS.
                dialogCallback.onDialogShowing(LASIssue.Status.IN_PROGRESS);
            }
        });
        secondActionButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismissReOpenedAction();
            }
        });
    }

    public void showCreateNewAction() {
        actionContainer.setVisibility(View.VISIBLE);
        actionHint.setText(ResourcesUtils.str("las_hc_msg_createNewIssue"));
        firstActionButton.setText(ResourcesUtils.str("las_hc_create"));
        secondActionButton.setText(ResourcesUtils.str("las_hc_notYet"));


        firstActionButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Requests a new issue, passed as the CREATED status.
                dialogCallback.onDialogShowing(LASIssue.Status.CREATED);
            }
        });
        secondActionButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Reuses dismissReOpenedAction, since both dismiss methods hide the same panel.
                dismissReOpenedAction();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        inputField = (EditText) ResourcesUtils.find(view, "las_input_edContent");
        sendButton = (ImageButton) ResourcesUtils.find(view, "las_input_btnSend");

        actionContainer = ResourcesUtils.find(view, "las_actionContainer");
        actionHint = (TextView) ResourcesUtils.find(view, "las_tvActionHint");
        firstActionButton = (Button) ResourcesUtils.find(view, "las_btnAction01");
        secondActionButton = (Button) ResourcesUtils.find(view, "las_btnAction02");

        View registerContainer = ResourcesUtils.find(view, "las_input_registerContainer");
        msgContainer = ResourcesUtils.find(view, "las_input_msgContainer");


        // The panel starts hidden; the switch below shows it only for resolved or closed statuses.
        actionContainer.setVisibility(View.GONE);

        // An existing conversation hides the registration area and leaves the message tools as the
        // layout has them. A new conversation shows the message tools explicitly.
        if (!isNewConversation) {
            registerContainer.setVisibility(View.GONE);
        } else {
            showMsgTools(true);
        }


        // Switching on an enum throws NullPointerException for a null status. RESOLVED offers
        // resolve or keep going; REJECTED and CLOSE_BY_SYSTEM offer a reopen; CLOSE_BY_APP_USER
        // offers a new issue. All of these hide the message tools. IN_PROGRESS and CREATED keep
        // the layout chosen above.
        switch (status) {
            case RESOLVED: {
                showMsgTools(false);
                showResolvedAction();
            }
            break;
            case REJECTED:
            case CLOSE_BY_SYSTEM: {
                showMsgTools(false);
                showReopendAction();

            }
            break;
            case CLOSE_BY_APP_USER: {
                showMsgTools(false);
                showCreateNewAction();
            }
            break;
            default:
                break;
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                if (!LASInputToolsFragment.this.isInputValid()) {

                    return;
                }


                // For a new conversation a valid tap sends nothing and keeps the text in the
                // field.
                if (!isNewConversation) {
                    sendCallback.onTextMessageSend(inputField.getText().toString());
                    // The field is cleared only after the text has been passed to the callback.
                    inputField.setText("");

                }


            }
        });

        albumButton = (ImageButton) ResourcesUtils.find(view, "las_input_ibAlbum");
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                albumCallback.onClickAlbum();
            }
        });

    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException if the activity lacks the interface.
        albumCallback = (AlbumClickCallback) activity;
        sendCallback = (SendMessageCallback) activity;

        if (activity instanceof ShowDialogCallback) dialogCallback = (ShowDialogCallback) activity;

    }

    @Override public void onDetach() {
        super.onDetach();
        // Clearing these drops references to the detached activity; any later use of these fields
        // finds null.
        albumCallback = null;
        sendCallback = null;
        dialogCallback = null;
    }

    /**
     * static accessors for the fragment's fields and checks
     */


    public static boolean validateInput(LASInputToolsFragment fragment) {
        // Sets the error and focus on the field as a side effect when the text is blank.
        return fragment.isInputValid();
    }

    public static boolean isNewConversationOf(LASInputToolsFragment fragment) {
        return fragment.isNewConversation;
    }

    public static EditText getInputField(LASInputToolsFragment fragment) {
        return fragment.inputField;
    }

    public static SendMessageCallback getSendCallback(LASInputToolsFragment fragment) {
        return fragment.sendCallback;
    }

    public static AlbumClickCallback getAlbumCallback(LASInputToolsFragment fragment) {
        return fragment.albumCallback;
    }

    public static ShowDialogCallback getDialogCallback(LASInputToolsFragment fragment) {
        // May be null when the host does not implement ShowDialogCallback.
        return fragment.dialogCallback;
    }

}
