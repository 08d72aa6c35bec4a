/*
 * Runs MainActivity under Robolectric against the test server, which TestSupport starts fresh for
 * each test. Tests wait on the main looper until rows or a snackbar appear. They check the first
 * page and player bar, paging by scrolling to the end, the error snackbar for an unsuccessful and
 * a failed request on both song tabs, and the offline panel. The names, ids and durations asserted
 * are the server's data.
 */
package com.QuaveVex.LooktungNoNet.activity;

import static com.QuaveVex.LooktungNoNet.TestSupport.list;
import static com.QuaveVex.LooktungNoNet.TestSupport.rows;
import static com.QuaveVex.LooktungNoNet.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.QuaveVex.LooktungNoNet.R;
import com.QuaveVex.LooktungNoNet.TestSupport;
import com.QuaveVex.LooktungNoNet.manager.RestClient;
import com.QuaveVex.LooktungNoNet.utils.Constants;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import musicapi.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // startServer also resets Constants, so no queue or list carries over between tests.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // stop(0) closes at once without waiting for open exchanges.
        server.stop(0);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String snackbar(MainActivity activity) {
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Gives null while no snackbar is on screen.
        return snackbar == null ? null : snackbar.getText().toString();
    }

    private static void reachBottom(MainActivity activity) {
        // Scrolling to the top first makes the jump to the last row a real scroll even when the
        // list already sits at the bottom. The 3 seconds of looper time let the work it posts run.
        list(activity).scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list(activity).scrollToPosition(rows(activity) - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void startShowsTabsFirstPageAndPreparesPlayerBar() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> rows(activity) == 10);

        assertEquals(4, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
        assertTrue(MainActivity.mInterstitialAd.isLoaded());
        // The loading shimmer is hidden once the page has arrived.
        assertEquals(View.GONE, activity.findViewById(R.id.shim_loading).getVisibility());
        assertEquals("Phleng Baan Fon", Constants.listNewSong.get(0).getName());
        assertEquals("Phleng Baan Fon", text(activity, R.id.tv_player_name));
        assertEquals("1/10", text(activity, R.id.tv_pos));
        assertEquals("05:03", text(activity, R.id.tv_player_duration));
        assertEquals("New songs", text(activity, R.id.tv_title));
        // The first page becomes the queue of 10 while the bar shows its first song and no service
        // is started, so nothing plays yet.
        assertEquals(10, Constants.arrayList_play.size());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    /** Opens Top week, whose first page ends in an error: the shimmer stops and the snackbar shows. */
    private static void assertTopWeekShowsError(MainActivity activity) throws Exception {
        // Clicking the snackbar's action and running 1 second of looper time dismisses it, so the
        // snackbar checked next comes from Top week.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(snackbar(activity));
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The tab's fragment transaction is committed asynchronously, so the looper has to run it
        // first.
        shadowOf(Looper.getMainLooper()).idle();
        View shimmer = activity.findViewById(R.id.container).findViewById(R.id.shim_loading);
        waitFor(() -> shimmer.getVisibility() == View.GONE);
        assertEquals("Can not load songs", snackbar(activity));
    }

    @Test
    public void newSongsLoadMoreAppendsNextPageAndAFailedPageCanBeAskedAgain() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> rows(activity) == 10);

        reachBottom(activity);
        waitFor(() -> rows(activity) == 20);
        // Page two follows page one: the row at index 10 has id 11.
        assertEquals(11, Constants.listNewSong.get(10).getId());
        // Loading more leaves the queue and the bar's "1/10" alone.
        assertEquals("1/10", text(activity, R.id.tv_pos));

        // The port is kept so the restarted server answers at the address RestClient already uses.
        int port = server.getAddress().getPort();
        server.stop(0);
        reachBottom(activity);
        waitFor(() -> snackbar(activity) != null);
        assertEquals("Can not load songs", snackbar(activity));

        server = ApiServer.start(port);
        reachBottom(activity);
        // The same scroll after the failure loads the next page, whose first id is 21.
        waitFor(() -> rows(activity) == 30);
        assertEquals(21, Constants.listNewSong.get(20).getId());
    }

    @Test
    public void topWeekShowsFirstPageAndLoadsMore() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // rows alone could still count the New songs fragment before the replacement runs, so the
        // Top week list is checked too.
        waitFor(() -> rows(activity) == 10 && !Constants.listTopWeek.isEmpty());
        assertEquals(23, Constants.listTopWeek.get(0).getId());

        reachBottom(activity);
        waitFor(() -> rows(activity) == 20);
        assertEquals(56, Constants.listTopWeek.get(10).getId());
    }

    @Test
    public void unsuccessfulFirstResponseShowsSnackbar() throws Exception {
        // A path the server does not serve makes it answer with an unsuccessful status instead of
        // a page.
        RestClient.baseUrl += "missing/";
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> snackbar(activity) != null);

        assertEquals("Can not load songs", snackbar(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.shim_loading).getVisibility());
        assertEquals(0, rows(activity));
        assertTopWeekShowsError(activity);
    }

    @Test
    public void failedFirstRequestShowsSnackbar() throws Exception {
        // With no server listening, the request fails before any response arrives.
        server.stop(0);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> snackbar(activity) != null);

        assertEquals(View.GONE, activity.findViewById(R.id.shim_loading).getVisibility());
        assertTopWeekShowsError(activity);
    }

    @Test
    public void offlineShowsPanelWhoseButtonOpensWirelessSettings() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, NetworkCheck.isConnect returns false.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
        assertEquals("No connection", text(activity, R.id.tv_error_title));
        assertEquals("Settings", text(activity, R.id.btn_error));
        activity.findViewById(R.id.btn_error).performClick();
        // The panel's button opens the wireless settings screen.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
