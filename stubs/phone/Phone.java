package phone;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ads.homeaffairstoday.R;
import com.ads.homeaffairstoday.activity.FirstSetup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import server.MagazineServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone, which isn't here: Robolectric plays it. It starts the stand-in magazine
 * server on the data folder given, installs the app with its permissions granted and a device id,
 * launches it as the launcher does and lets it run: time passes, the activities the app starts are
 * created, background tasks finish. It prints each screen that comes up, and again when what it
 * shows changes, until FirstSetup has the latest issue downloaded. It taps nothing.
 *
 * Start: mvn -q test-compile exec:exec@phone (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
    public static void main(String[] args) {
        // The run below takes place in Robolectric's sandbox, which has classes of its own.
        System.setProperty("phone.data", args[0]);
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            failure.getException().printStackTrace();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MagazineServer server = new MagazineServer(new URL(app.getString(R.string.API_MAGAZINE)).getPort(),
                new File(System.getProperty("phone.data")));
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");

        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> current = null;
        String shown = "";
        long end = System.currentTimeMillis() + 60000;
        while (!setUp(current) && System.currentTimeMillis() < end) {
            if (next != null && next.getComponent() != null) {
                if (current != null) {
                    current.pause().stop();
                    if (current.get().isFinishing()) {
                        current.destroy();
                    }
                }
                current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            String screen = screen(current.get());
            if (!screen.equals(shown)) {
                System.out.println(screen);
                shown = screen;
            }
            next = shadowOf(app).getNextStartedActivity();
        }
        System.out.println(setUp(current)
                ? "FirstSetup has the latest issue downloaded (" + FirstSetup.percentageTxt.getText()
                        + "), its cover unlocked: a tap on it opens Home."
                : "Stopped on " + shown);
        server.stop();
    }

    // FirstSetup shows the latest issue downloaded, and no background task is left.
    private static boolean setUp(ActivityController<? extends Activity> current) {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return current != null && current.get() instanceof FirstSetup && FirstSetup.thumbImg.getAlpha() == 1.0f
                && tasks.getTaskCount() == tasks.getCompletedTaskCount();
    }

    private static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName() + ":");
        describe(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
            out.append(" [progress ").append(((ProgressBar) view).getProgress()).append("%]");
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            out.append(" [").append(view.getContentDescription()).append(view.getAlpha() < 1f ? ", dimmed" : "").append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
