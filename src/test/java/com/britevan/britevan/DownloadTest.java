/*
 * Runs the app end to end under Robolectric against LookupServer, which serves stubs/site over
 * HTTPS and answers lookups. Each test builds MainActivity through Launch, grants storage or
 * leaves it ungranted, then presses Download or shares a link, and waits until the progress dialog
 * closes. assertSaved then follows the Completed intent to the saved file and checks its folder,
 * its name and its bytes against the sample. A new server is started before each test and stopped
 * after it.
 */
package com.britevan.britevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpsServer;

import example.downloader.LookupServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

/** Downloads through the lookup service stand-in and the sample site in stubs/site. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private HttpsServer server;

    @Before
    public void startServer() throws Exception {
        server = LookupServer.start(Paths.get("stubs/site"));
    }

    @After
    public void stopServer() {
        // stop(0) closes at once and frees port 443, so the next test's start can bind the port
        // again.
        server.stop(0);
    }

    @Test
    public void typedLinkSavesTheMediaAndOpensCompleted() throws Exception {
        MainActivity activity = Launch.start(Launch.launcher());
        Launch.grantStorage();
        assertSaved(Launch.press(activity, "https://media.example/video.html"), "clip.mp4");
    }

    @Test
    public void sharedLinkSavesTheMediaAndOpensCompleted() throws Exception {
        Launch.grantStorage();
        assertSaved(Launch.settle(Launch.start(Launch.share("https://media.example/video.html"))), "clip.mp4");
    }

    @Test
    public void lookupOutcomes() throws Exception {
        MainActivity activity = Launch.start(Launch.launcher());
        // This is the request MainActivity made at launch; assertNotSame below proves that
        // pressing Download asked again while storage was still not granted.
        PermissionsRequest atStart = shadowOf(activity).getLastRequestedPermission();
        Launch.press(activity, "https://media.example/video.html");
        assertNotSame(atStart, shadowOf(activity).getLastRequestedPermission());
        assertArrayEquals(Launch.STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(activity.findViewById(R.id.button).isEnabled());
        // Without storage no download is started, so no Completed intent is found.
        assertNull(Launch.completed(activity));

        Launch.grantStorage();
        assertSaved(Launch.press(activity, "https://media.example/audio.html"), "song.mp3");
        // Neither of these links reaches Completed; each leaves only a toast, and the button is
        // enabled again for another try.
        Launch.press(activity, "https://media.example/about.html");
        assertEquals(activity.getString(R.string.wrong_url), ShadowToast.getTextOfLatestToast());
        Launch.press(activity, "https://media.example/gone.html");
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.button).isEnabled());
        assertNull(Launch.completed(activity));
    }

    /** The sample file saved under Downloads with the app's name for it, and Completed started with its path. */
    private static void assertSaved(MainActivity activity, String sample) throws Exception {
        File file = new File(Launch.completed(activity).getStringExtra("filepath"));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getParentFile());
        // The extension is taken from the sample's first dot, so "song.mp3" gives the pattern
        // download_, then 14 digits, then _.mp3, where the backslash makes the dot literal.
        assertTrue(file.getName(), file.getName().matches("download_\\d{14}_\\" + sample.substring(sample.indexOf('.'))));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/site", sample)), Files.readAllBytes(file.toPath()));
        // settle gives up after 20 seconds, so a download that hangs fails here with the dialog
        // still showing.
        assertFalse(activity.pDialog.isShowing());
        assertTrue(activity.findViewById(R.id.button).isEnabled());
    }
}
