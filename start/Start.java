/*
 * Runs JUnitCore on the nested Run class, so the command-line arguments reach it only as system
 * properties set before the run. The exit code is 0 only if that run succeeded. Run follows the
 * launch as a user would: the first home screen, the privacy screen when home hands off to it, and
 * a fresh home screen after agreement, to which a push is delivered once more. show prints each
 * screen along the way.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.welravan.app.member.R;
import com.welravan.member.ui.HomeActivity;
import com.welravan.member.ui.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.webview.WebViewActivity;

/**
 * Starts the app in Robolectric, its host here, as Android would: the Application from the
 * manifest, then HomeActivity from the launcher intent (with a push payload as JMessageExtra if
 * one is given). The privacy screen, if shown, is agreed or refused as told. Prints each screen.
 * Usage: Start [agree|refuse] [push JSON]. Not a test: Surefire never runs it.
 */
public class Start {
    public static void main(String[] args) {
        // Defaults to agree; any first argument other than "agree" later counts as refusal.
        System.setProperty("start.choice", args.length > 0 ? args[0] : "agree");
        if (args.length > 1) {
            System.setProperty("start.push", args[1]);
        }
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            failure.getException().printStackTrace();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, HomeActivity.class);
            String push = System.getProperty("start.push");
            if (push != null) {
                launch.putExtra("JMessageExtra", push);
            }
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launch).setup();
            show(home.get());
            Intent next = shadowOf(app).getNextStartedActivity();
            // Only a start of PrivacyActivity is followed; otherwise the first home screen is the
            // one shown at the end.
            if (next != null && next.getComponent().getClassName().equals(PrivacyActivity.class.getName())) {
                PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
                show(privacy);
                boolean agree = "agree".equals(System.getProperty("start.choice"));
                System.out.println("> " + (agree ? "agree" : "disagree"));
                privacy.findViewById(agree ? R.id.btn_agree : R.id.btn_disagree).performClick();
                System.out.println("privacy screen finishing: " + privacy.isFinishing());
                next = shadowOf(app).getNextStartedActivity();
                // A refusal starts no activity, so the run ends here.
                if (next == null) {
                    return;
                }
                // The home screen started after agreement is built fresh from that intent and
                // replaces the first, which had finished.
                home = Robolectric.buildActivity(HomeActivity.class, next).setup();
                show(home.get());
                if (push != null) {
                    // The push is tapped again on the running home screen (singleTask: onNewIntent).
                    home.newIntent(launch);
                }
            }
            if (push != null) {
                // 1100 ms is past the one-second delay before a push URL loads, so the final print
                // shows where the push led.
                ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
                show(home.get());
            }
        }

        private static void show(Activity activity) {
            System.out.println("== screen: " + activity.getClass().getSimpleName()
                    + (activity.isFinishing() ? " (finishing)" : ""));
            if (activity instanceof WebViewActivity && !activity.isFinishing()) {
                WebViewActivity web = (WebViewActivity) activity;
                System.out.println("   url: " + shadowOf(web.webView).getLastLoadedUrl());
                System.out.println("   title: " + web.getToolbar().getTitle());
            }
            if (activity instanceof PrivacyActivity) {
                System.out.println("   text: " + ((TextView) activity.findViewById(R.id.privacy_text)).getText());
            }
            // Toasts and dialogs are the latest of the whole run, not of this screen, so the same
            // one can print under several screens.
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null) {
                System.out.println("   dialog: " + shadowOf(dialog).getMessage());
            }
        }
    }
}
