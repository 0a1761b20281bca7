/*
 * Checks MainActivity's first screen, Completed's text and the links that MainActivity turns away
 * before any lookup, all under Robolectric with no server running.
 */
package com.britevan.britevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithFieldAndButtonAndAsksForStorage() {
        MainActivity activity = Launch.start(Launch.launcher());
        assertNotNull(activity.findViewById(R.id.editTextTextPersonName3));
        assertTrue(activity.findViewById(R.id.button).isEnabled());
        // At launch, before the user presses anything, the app asks for both storage permissions
        // in the order STORAGE lists them.
        assertArrayEquals(Launch.STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void completedShowsThePathItIsGiven() {
        // The path is never opened; Completed only puts it into its text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Completed.class).putExtra("filepath", "/storage/Download/a.mp4");
        TextView text = Robolectric.buildActivity(Completed.class, intent).setup().get().findViewById(R.id.completedText);
        assertTrue(text.getText().toString().contains("/storage/Download/a.mp4"));
    }

    @Test
    public void rejectsLinksBeforeAnyLookup() throws Exception {
        // links and messages pair by index, so links[i] must produce messages[i]; the empty link
        // counts as a wrong URL.
        String[] links = {"", "ftp://example.org/a.mp4", "https://youtu.be/x", "https://www.pinterest.com/pin/1"};
        int[] messages = {R.string.wrong_url, R.string.wrong_url, R.string.youtube_not_supported, R.string.pinterest_not_supported};
        MainActivity activity = Launch.start(Launch.launcher());
        Launch.grantStorage();
        for (int i = 0; i < links.length; i++) {
            Launch.press(activity, links[i]);
            // links[i] is the failure message, which names the link that gave the wrong toast.
            assertEquals(links[i], activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.findViewById(R.id.button).isEnabled());
            // Each link is turned away before any work starts, so the dialog is already closed
            // when settle returns.
            assertFalse(activity.pDialog.isShowing());
        }
    }
}
