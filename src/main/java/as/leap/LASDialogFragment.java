/*
 * Builds the score prompt from a two-button layout whose texts are looked up by resource name when
 * the view is created. The left button only dismisses. The right one dismisses, then calls the
 * callback that LASHelpCenter keeps, if any.
 */
package as.leap;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import as.leap.utils.ResourcesUtils;

/**
 * Asks the user, once a conversation is closed, to score the app; "score" calls the app's
 * {@link ClickScoreCallback}, set with {@link LASHelpCenter#setOnScoreClickedCallback}.
 */
public class LASDialogFragment extends DialogFragment {

    public interface ClickScoreCallback {
        void onScoreClicked();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtils.layout("las_hc_fragment_dialog"), container, false);
        ((TextView) ResourcesUtils.find(view, "las_dialog_msg")).setText(ResourcesUtils.str("las_hc_msg_requestScore"));
        Button later = (Button) ResourcesUtils.find(view, "las_dialog_btnLeft");
        later.setText(ResourcesUtils.str("las_hc_later"));
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button score = (Button) ResourcesUtils.find(view, "las_dialog_btnRight");
        score.setText(ResourcesUtils.str("las_hc_score"));
        score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The callback is optional; without one, score just closes the dialog.
                if (LASHelpCenter.getScoreClickCallback() != null) {
                    LASHelpCenter.getScoreClickCallback().onScoreClicked();
                }
            }
        });
        return view;
    }
}
