/*
 * Writes rows straight into the app's database with ContentValues. It then opens the Favorite or
 * Playlist tab or PlaylistActivity and checks rows, empty-state panels, deletion and playback. Tab
 * contents are read inside the fragment container. Playlist taps are traced through the activities
 * ShadowActivity records as started, including how the interstitial turn holds one back until the
 * ad closes.
 */
package com.QuaveVex.LooktungNoNet.fragments;

import static com.QuaveVex.LooktungNoNet.TestSupport.list;
import static com.QuaveVex.LooktungNoNet.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.QuaveVex.LooktungNoNet.R;
import com.QuaveVex.LooktungNoNet.TestSupport;
import com.QuaveVex.LooktungNoNet.activity.MainActivity;
import com.QuaveVex.LooktungNoNet.activity.PlaylistActivity;
import com.QuaveVex.LooktungNoNet.utils.Constants;
import com.QuaveVex.LooktungNoNet.utils.DBHelper;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Favorite and Playlist tabs and the playlist screen, on songs written into the app's database. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private HttpServer server;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Getting the writable database runs DBHelper.onCreate, so the tables exist before the
        // first insert.
        db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void song(String table, Integer playlistId, int id, String name) {
        ContentValues values = new ContentValues();
        if (playlistId != null) {
            values.put("playlist_id", playlistId);
        }
        values.put("id", id);
        values.put("name", name);
        values.put("url", "http://localhost/m/" + id + ".mp3");
        values.put("duration", "03:00");
        db.insert(table, null, values);
    }

    /**
     * The id is given explicitly so tests can expect it, e.g. 2 in the intent extras.
     */
    private void playlist(int id, String name) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        db.insert("playlist", null, values);
    }

    private MainActivity openTab(int position) {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(position).select();
        // Runs the fragment transaction that the tab selection committed.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        // Searches only inside the container, so the fragment's own panel is read rather than a
        // view with the same id elsewhere in the activity.
        return ((TextView) activity.findViewById(R.id.container).findViewById(id)).getText().toString();
    }

    @Test
    public void favoriteTabListsStoredFavorites() {
        song("favorite", null, 7, "Fav A");
        song("favorite", null, 8, "Fav B");
        MainActivity activity = openTab(3);

        assertEquals(2, rows(activity));
        // Two favorites give two rows and keep the empty panel hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.container).findViewById(R.id.error_layout).getVisibility());
    }

    @Test
    public void emptyFavoritesShowHeart() {
        MainActivity activity = openTab(3);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.container).findViewById(R.id.error_layout).getVisibility());
        assertEquals("No favorite songs", text(activity, R.id.tv_error_title));
        // The empty favorites panel has no action button.
        assertEquals(View.GONE, activity.findViewById(R.id.container).findViewById(R.id.btn_error).getVisibility());
    }

    @Test
    public void playlistTabOpensPlaylistAndDeletesDownToEmptyState() {
        playlist(1, "Morning");
        playlist(2, "Night");
        MainActivity activity = openTab(2);
        RecyclerView recyclerView = list(activity);
        assertEquals(2, rows(activity));

        // Tapping the second row opens PlaylistActivity with that playlist's id 2 and its name.
        recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaylistActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("id", 0));
        assertEquals("Night", intent.getStringExtra("name"));

        // Deleting from the last row down keeps each remaining position valid. After the last
        // delete the database holds no playlist and the "No playlist" panel shows.
        for (int i = 1; i >= 0; i--) {
            recyclerView.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.btn_delete).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(new DBHelper(activity).loadPlayList().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container).findViewById(R.id.error_layout).getVisibility());
        assertEquals("No playlist", text(activity, R.id.tv_error_title));
    }

    @Test
    public void playlistScreenListsOnlyItsSongsAndPlaysThem() {
        playlist(1, "Morning");
        song("playlist_song", 1, 5, "Song Five");
        song("playlist_song", 1, 6, "Song Six");
        // A song of playlist 2 is inserted so that the count of 2 shows the filter on playlist_id.
        song("playlist_song", 2, 9, "Other");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaylistActivity.class).putExtra("id", 1).putExtra("name", "Morning");
        PlaylistActivity activity = Robolectric.buildActivity(PlaylistActivity.class, intent).setup().get();
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);

        assertEquals("Morning", activity.getTitle().toString());
        assertEquals(2, recyclerView.getAdapter().getItemCount());
        // Tapping the second row sets playPos 1, so the queue's song is id 6, and starts
        // PlayerService with ACTION_FIRST.
        recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(6, Constants.arrayList_play.get(Constants.playPos).getId());
        assertEquals("com.QuaveVex.LooktungNoNet.action.ACTION_FIRST", shadowOf(activity).getNextStartedService().getAction());
    }

    @Test
    public void playlistOpensOnceWhenTheAdClosesAndItsReloadFailsOffline() {
        playlist(1, "Morning");
        MainActivity activity = openTab(2);
        View row = list(activity).findViewHolderForAdapterPosition(0).itemView;
        // Four taps open only three screens: with adsCount reset to 1 and adsShow 4, one tap is
        // held back for the ad's turn.
        for (int i = 0; i < 4; i++) {
            row.performClick();
        }
        ShadowActivity shadowActivity = shadowOf(activity);
        for (int i = 0; i < 3; i++) {
            assertNotNull(shadowActivity.getNextStartedActivity());
        }
        assertNull(shadowActivity.getNextStartedActivity());

        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Going offline before the queued work runs makes the ad's reload fail.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        // Runs at most 20 queued main-thread tasks, one at a time, stopping once the looper is
        // idle.
        for (int i = 0; i < 20 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The held-back playlist opens exactly once, and the ad is left unloaded.
        assertNotNull(shadowActivity.getNextStartedActivity());
        assertNull(shadowActivity.getNextStartedActivity());
        assertFalse(MainActivity.mInterstitialAd.isLoaded());
    }
}
