/*
 * Drives MainActivity under Robolectric: the list content from the store, preview playback and its
 * row display, the ad cadence, drawing of the tab strip, and pause and resume. row advances the
 * main looper before reading a child so the RecyclerView has laid out its rows. openDialog clicks
 * a row and returns the latest dialog, and SetTuneTest reuses both. showsPlaying checks that a
 * row's three play indicators agree before it reports the state.
 */
package com.galrenex.jiotune.setcallertune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrenex.jiotunes.setcallertune.R;
import com.google.android.gms.ads.AdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void hostKnowsTheMedia() {
        // Every data source reports a 600000 ms length and no preparation delay, so the shadow
        // player can start without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    static View row(MainActivity activity, int position) {
        // Runs the next frame, where the list lays out its rows again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // getChildAt counts laid-out children, so the position matches the adapter index only
        // while the list is scrolled to the top.
        return list.getChildAt(position);
    }

    static Dialog openDialog(MainActivity activity, int position) {
        row(activity, position).performClick();
        // Returns whichever dialog was shown last; the row click is expected to have opened it.
        return ShadowDialog.getLatestDialog();
    }

    private static boolean showsPlaying(MainActivity activity, int position) {
        View row = row(activity, position);
        boolean playing = row.findViewById(R.id.equalizer_view).getVisibility() == View.VISIBLE;
        // A playing row replaces the more icon with the equalizer, so the two visibilities must
        // always be opposite.
        assertEquals(playing, row.findViewById(R.id.moreImg).getVisibility() == View.GONE);
        // Drawables are compared by constant state because getDrawable returns a new instance on
        // each call.
        assertEquals(activity.getDrawable(playing ? R.drawable.ic_pause : R.drawable.ic_play).getConstantState(),
                ((ImageView) row.findViewById(R.id.btn_play)).getDrawable().getConstantState());
        return playing;
    }

    @Test
    public void listsTheDefaultTunesOnceEvenWhenOpenedAgain() {
        // The first launch fills the table, and the second empties and refills it. The count of 24
        // shows the rows were not doubled.
        Robolectric.setupActivity(MainActivity.class);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        List<String> titles = new ArrayList<>();
        for (Song song : new SongStore(activity).getSongsByCategory("1")) {
            titles.add(song.title);
        }
        assertEquals(24, titles.size());
        assertEquals("Ringtone 1", titles.get(0));
        assertEquals("Ringtone 24", titles.get(23));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(24, list.getAdapter().getItemCount());
        assertEquals("Ringtone 2", ((TextView) row(activity, 1).findViewById(R.id.header_title)).getText());
    }

    @Test
    public void previewPlaysStopsAndReplacesTheTune() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // An array so the anonymous listener can change the count.
        final int[] adsShown = {0};
        activity.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                adsShown[0]++;
            }
        });
        Dialog dialog = openDialog(activity, 0);
        View play = dialog.findViewById(R.id.ll_PlayRing);
        // The first click starts ring1 and marks only row 0 as playing.
        play.performClick();
        assertTrue(MainActivity.player.isPlaying());
        assertEquals(R.raw.ring1, shadowOf(MainActivity.player).getSourceResId());
        assertTrue(showsPlaying(activity, 0));
        assertFalse(showsPlaying(activity, 1));

        // A second click on the same dialog's play button stops the tune and returns row 0 to
        // idle.
        play.performClick();
        assertFalse(MainActivity.player.isPlaying());
        assertFalse(showsPlaying(activity, 0));

        // The play button opens the same dialog; another tune replaces the first.
        play.performClick();
        // The row's play button opens row 1's dialog.
        row(activity, 1).findViewById(R.id.btn_play).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_PlayRing).performClick();
        assertEquals(R.raw.ring2, shadowOf(MainActivity.player).getSourceResId());
        assertFalse(showsPlaying(activity, 0));
        assertTrue(showsPlaying(activity, 1));
        // Every third preview shows the interstitial.
        assertEquals(1, adsShown[0]);

        // When the tune completes, the row goes back to idle.
        shadowOf(MainActivity.player).invokeCompletionListener();
        assertFalse(showsPlaying(activity, 1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabStripShowsThePageTitleWithTheIndicatorUnderIt() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        SlidingTabLayout tabs = activity.findViewById(R.id.tabs);
        TabIndicatorView strip = (TabIndicatorView) tabs.getChildAt(0);
        assertEquals(1, strip.getChildCount());
        assertEquals(pager.getAdapter().getPageTitle(0), ((TextView) strip.getChildAt(0)).getText());

        Bitmap bitmap = Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888);
        strip.draw(new Canvas(bitmap));
        // The middle of the bottom row must have the indicator color, and the middle of the top
        // row must be fully transparent (0). So the indicator sits only along the bottom edge.
        assertEquals(0xFF33B5E5, bitmap.getPixel(strip.getWidth() / 2, strip.getHeight() - 1));
        assertEquals(0, bitmap.getPixel(strip.getWidth() / 2, 0));
    }

    @Test
    public void leavingPausesThePreviewAndComingBackTurnsRowsIdle() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        openDialog(activity, 0).findViewById(R.id.ll_PlayRing).performClick();
        // Pausing the screen must pause the preview.
        controller.pause();
        assertFalse(MainActivity.player.isPlaying());

        // The player is restarted by hand so that resume's reset shows: playingSong becomes empty
        // and row 0 shows idle.
        MainActivity.player.start();
        controller.resume();
        assertEquals("", RingtoneAdapter.playingSong);
        assertFalse(showsPlaying(activity, 0));
    }
}
