/*
 * Drives the help center from end to end inside Robolectric. A single test method starts the API
 * server, points the SDK at it, then walks from a blank host activity through the FAQ sections,
 * the last section's questions, the first question's detail page and the new-conversation form.
 * Each screen is launched from the intent that the screen before it recorded (next), printed to
 * standard output (list) and drawn to a PNG (picture). The server is stopped in a finally block,
 * so a failure on any screen still shuts it down.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import apistub.ApiServer;
import as.leap.LASConfig;
import as.leap.LASHelpCenter;
import as.leap.LASObject;
import as.leap.WithServer;
import as.leap.utils.ResourcesUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host app's part, with Robolectric as the app: starts the API stand-in with its sample FAQ
 * data, initialises the SDK against it, opens the FAQ screens and the conversation through
 * LASHelpCenter, prints what each screen lists and writes a picture of it to target/example.
 * Run by the README's example command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HostExample {

    @Test
    public void run() throws Exception {
        ApiServer server = ApiServer.start();
        try {
            // initialize must come before any help center call, because the SDK's requests, as
            // LASFile's show, take their address and queue from LASConfig; server.url() aims them
            // at the server just started.
            LASConfig.initialize(RuntimeEnvironment.getApplication(), "example-app", server.url());
            // A plain activity serves as the host screen that LASHelpCenter is opened from.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();

            LASHelpCenter.openFaqs(host);
            Activity faqs = next(host);
            ListView sections = list(faqs, "FAQ sections", "faq-sections");
            // Index of the last section: with 3 sections this clicks position 2, and the same
            // value is passed as the row id.
            int last = sections.getAdapter().getCount() - 1;
            sections.performItemClick(null, last, last);

            Activity questions = next(faqs);
            ListView items = list(questions, "Questions of the last section", "faq-questions");
            items.performItemClick(null, 0, 0);
            WithServer.idle();
            // Reads the HTML last given to the las_webview view through loadDataWithBaseURL, as
            // Robolectric's shadow recorded it.
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((android.webkit.WebView) ResourcesUtils.find(
                    questions.getWindow().getDecorView(), "las_webview")).getLastLoadDataWithBaseURL();
            System.out.println("Detail: " + questions.getTitle() + "\n  " + page.data);
            picture(questions, "faq-detail");

            // The conversation is opened from the host again, not from the questions screen, so
            // next(host) takes the host's next started intent.
            LASHelpCenter.openConversation(host);
            Activity conversation = next(host);
            System.out.println("New conversation form:");
            // The name, email and title ids match the ones LASConversationActivity reads when send
            // is pressed.
            for (String field : new String[]{"las_input_edName", "las_input_edEmail", "las_edTitle", "las_input_edContent"}) {
                System.out.println("  " + ((EditText) ResourcesUtils.find(conversation.getWindow().getDecorView(), field)).getHint());
            }
            picture(conversation, "conversation-new");
        } finally {
            server.stop();
        }
    }

    /** Starts the activity that the given one asked for, as the system would. */
    private static Activity next(Activity from) throws Exception {
        // Robolectric removes the intent from the activity's queue of started intents, so each
        // next call moves one step along the screens that were opened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is loaded by name from the intent's component, so only explicit intents work
        // here; a class that is not an Activity makes asSubclass throw ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible with the intent
        // attached, as the system would.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        WithServer.idle();
        return activity;
    }

    private static ListView list(Activity activity, String heading, String picture) throws Exception {
        final ListView list = activity.findViewById(android.R.id.list);
        // The condition holds once the adapter is set and has at least one row; both the loop
        // below and the caller's click by count need rows to exist.
        WithServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        System.out.println(heading + ":");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is cast to LASObject and its title field printed; a missing title prints as
            // "null".
            System.out.println("  " + ((LASObject) list.getAdapter().getItem(i)).getString("title"));
        }
        picture(activity, picture);
        return list;
    }

    private static void picture(Activity activity, String name) throws Exception {
        WithServer.idle();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the w360dp-h640dp-xhdpi
        // qualifiers on the class fix; a view that was never laid out has zero size, and
        // createBitmap then throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/example", name + ".png");
        // mkdirs creates target/example on first use and does nothing when it already exists; its
        // result is not checked.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the encoder ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("  picture: " + file);
    }
}
