package com.britevan.britevan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;

import example.downloader.LookupServer;

import java.io.File;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, to run the app by hand (the name is outside Surefire's test patterns):
 * mvn -q test -Dtest=Launch -Dlink=TEXT [-Dshare=true]. It starts the lookup service stand-in, starts
 * MainActivity as the launcher does (or as an app sharing the link does), and prints what the user sees.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * These are compared with assertArrayEquals, so the order must match the app's own request.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void run() throws Exception {
        HttpsServer server = LookupServer.start(Paths.get("stubs/site"));
        try {
            // With no -Dlink the link is empty, which the app refuses with wrong_url.
            String link = System.getProperty("link", "");
            MainActivity activity;
            // This is true only when the property is "true", case ignored.
            if (Boolean.getBoolean("share")) {
                // Sharing acts on the link during start, so storage is granted first; the launcher
                // path grants after start, as the user answering the prompt.
                grantStorage();
                activity = settle(start(share(link)));
            } else {
                activity = start(launcher());
                grantStorage();
                press(activity, link);
            }
            Intent completed = completed(activity);
            if (completed == null) {
                // This prints null when the app showed no toast.
                System.out.println(ShadowToast.getTextOfLatestToast());
            } else {
                TextView text = Robolectric.buildActivity(Completed.class, completed).setup().get().findViewById(R.id.completedText);
                File file = new File(completed.getStringExtra("filepath"));
                System.out.println(text.getText() + "\n" + file + ": " + file.length() + " bytes");
            }
        } finally {
            // Stopping in finally frees port 443 even when a step throws.
            server.stop(0);
        }
    }

    /** The intent that started Completed, or null; the permission prompts are started activities too. */
    static Intent completed(MainActivity activity) {
        Intent started;
        // Each call takes one started intent off the queue, so a second call after a match gives
        // null.
        do {
            started = shadowOf(activity).getNextStartedActivity();
        } while (started != null && !new ComponentName(activity, Completed.class).equals(started.getComponent()));
        return started;
    }

    static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** What an app sharing the link hands to MainActivity. */
    static Intent share(String link) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
    }

    static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** As the user answering the permission prompt. */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    /** Types the link into the field, presses Download and waits for the progress dialog to close. */
    static MainActivity press(MainActivity activity, String link) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.editTextTextPersonName3)).setText(link);
        activity.findViewById(R.id.button).performClick();
        return settle(activity);
    }

    /** Runs the main looper until the progress dialog has closed, 20 seconds at most. */
    static MainActivity settle(MainActivity activity) throws InterruptedException {
        // Downloads run on other threads and post their results to the main looper, so it is idled
        // again after each wait. 400 waits of 50 ms make the 20 seconds; after that it returns
        // with the dialog still showing.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 400 && activity.pDialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }
}
