/*
 * Drives MainActivity under Robolectric against a local HTTP server and checks what a tap on a
 * song row does. Each test taps rows, then reads the service intent the activity started and the
 * static fields of Constants that the tap fills. The first test starts PlayerService with that
 * intent and checks the player bar and the highlighted row. The second checks that a tap on the ad
 * turn shows the interstitial and starts the service only after the posted close callback runs.
 */
package com.QuaveVex.LooktungNoNet.services;

import static com.QuaveVex.LooktungNoNet.TestSupport.list;
import static com.QuaveVex.LooktungNoNet.TestSupport.rows;
import static com.QuaveVex.LooktungNoNet.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.QuaveVex.LooktungNoNet.R;
import com.QuaveVex.LooktungNoNet.TestSupport;
import com.QuaveVex.LooktungNoNet.activity.MainActivity;
import com.QuaveVex.LooktungNoNet.utils.Constants;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    private HttpServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server is started before the activity so the activity's first list load has
        // something to reach.
        server = TestSupport.startServer();
        activity = Robolectric.setupActivity(MainActivity.class);
        // Tests rely on all ten rows being present before any tap.
        waitFor(() -> rows(activity) == 10);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Taps a row once a frame has laid the list out again. */
    private void tap(int position) {
        // Letting 20 ms of frames pass lets the list lay out, so the view holder for the position
        // exists rather than being null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        list(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void tapQueuesListAndServicePlaysTheSongInThePlayerBar() throws Exception {
        tap(2);
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(PlayerService.ACTION_FIRST, intent.getAction());
        assertEquals(Constants.listNewSong, Constants.arrayList_play);
        assertEquals(2, Constants.playPos);
        assertSame(activity, Constants.context);

        String url = Constants.listNewSong.get(2).getUrl();
        // Registers a 60 000 ms track with no preparation delay for this URL so the shadow player
        // can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        PlayerService service = Robolectric.buildService(PlayerService.class, intent).create().startCommand(0, 1).get();
        // Runs the posted prepare and start callbacks and the player bar update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));

        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(url), shadowOf(service.mediaPlayer).getDataSource());
        assertEquals(Constants.listNewSong.get(2).getName(), ((TextView) activity.findViewById(R.id.tv_player_name)).getText().toString());
        // The position shown is one-based: index 2 of 10 displays as 3/10.
        assertEquals("3/10", ((TextView) activity.findViewById(R.id.tv_pos)).getText().toString());
        TextView playingRow = list(activity).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_name);
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), playingRow.getCurrentTextColor());
    }

    @Test
    public void adTurnShowsInterstitialAndPlaysOnlyWhenItCloses() {
        tap(0);
        tap(1);
        tap(2);
        // Drains the intents from the first three taps, so the null at the next check concerns
        // only the fourth tap.
        while (shadowOf(activity).getNextStartedService() != null) {
        }
        tap(1);
        // show() clears the loaded flag, so false here means the ad was shown.
        assertFalse(MainActivity.mInterstitialAd.isLoaded());
        assertNull(shadowOf(activity).getNextStartedService());
        assertEquals(1, Constants.adsCount);
        assertTrue(Constants.adsShow == 4 || Constants.adsShow == 5);

        // Runs the posted onAdClosed, which starts playback and loads a new ad.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Constants.playPos);
        assertEquals(PlayerService.ACTION_FIRST, shadowOf(activity).getNextStartedService().getAction());
        assertTrue(MainActivity.mInterstitialAd.isLoaded());
    }
}
