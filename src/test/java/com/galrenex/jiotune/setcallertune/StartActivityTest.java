/*
 * Tests the start screen and the how-to screen under Robolectric. Tasks run inline, so the feed
 * fetch finishes during activity setup, and its results reach the apps list once the main looper
 * is idled. The tests check that the tiles open their screens whether or not an ad is loaded, that
 * the steps text is shown, and that apps from a feed server on port 18089 are listed and open a
 * store link, with a toast when nothing can handle it.
 */
package com.galrenex.jiotune.setcallertune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrenex.jiotunes.setcallertune.R;
import com.google.android.gms.ads.InterstitialAd;
import com.sun.net.httpserver.HttpServer;

import feedserver.FeedServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void runTasksAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void tilesOpenTheirScreensThroughTheAd() {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        // Each tile click must end with its own screen being started.
        activity.findViewById(R.id.ln_tunes).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ln_howtoset).performClick();
        assertEquals(HowToSet.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Without a loaded ad the screen opens at once.
        activity.interstitialAd = new InterstitialAd(activity);
        activity.findViewById(R.id.ln_tunes).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Exactly one start: the click must not open the screen a second time.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // No feed server here: the apps list stays empty.
        RecyclerView apps = activity.findViewById(R.id.rv_apps);
        assertEquals(0, apps.getAdapter().getItemCount());
    }

    @Test
    public void howToSetShowsTheSteps() {
        HowToSet activity = Robolectric.setupActivity(HowToSet.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The steps text is the first child of the layout's root view.
        TextView steps = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(activity.getString(R.string.how_to_set_steps), steps.getText().toString());
        assertTrue(steps.getText().toString().contains("Set as ringtone"));
    }

    @Test
    public void startScreenListsTheFeedsAppsAndOpensTheirLinks() throws Exception {
        // Fixed port 18089: the first test, which has no server there, gets an empty list, while
        // this one gets three apps.
        HttpServer server = FeedServer.start(Paths.get("stubs/feed"), 18089);
        try {
            StartActivity activity = Robolectric.setupActivity(StartActivity.class);
            // Idling delivers the fetched list to the adapter.
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView apps = activity.findViewById(R.id.rv_apps);
            assertEquals(3, apps.getAdapter().getItemCount());
            assertEquals("Sample Clock", ((TextView) apps.getChildAt(0).findViewById(R.id.tvAppName)).getText());
            assertEquals("Sample Notes", ((TextView) apps.getChildAt(1).findViewById(R.id.tvAppName)).getText());

            apps.getChildAt(1).performClick();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // Clicking an app opens its market link.
            assertEquals("market://details?id=org.example.notes", view.getDataString());

            // Nothing here can open the link.
            shadowOf(activity.getApplication()).checkActivities(true);
            apps.getChildAt(1).performClick();
            // When no activity can handle the link, a toast is shown instead.
            assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopped in finally so the fixed port is free for the next test, even when an
            // assertion fails.
            server.stop(0);
        }
    }
}
