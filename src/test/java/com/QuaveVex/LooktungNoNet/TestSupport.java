/*
 * Shared by the Robolectric tests. startServer runs before each test because Constants is static
 * and outlives a test. waitFor pumps the main looper until a condition holds. list and rows find
 * the RecyclerView inside the fragment container and count its rows.
 */
package com.QuaveVex.LooktungNoNet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.QuaveVex.LooktungNoNet.activity.MainActivity;
import com.QuaveVex.LooktungNoNet.manager.RestClient;
import com.QuaveVex.LooktungNoNet.utils.Constants;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import musicapi.ApiServer;

/** Starts the API stand-in on a free port, points RestClient at it and resets the shared state. */
public class TestSupport {

    public static HttpServer startServer() throws Exception {
        HttpServer server = ApiServer.start(0);
        RestClient.baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        Constants.listNewSong.clear();
        Constants.listTopWeek.clear();
        Constants.arrayList_play.clear();
        Constants.playPos = 0;
        Constants.context = null;
        Constants.adsCount = 1;
        Constants.adsShow = 4;
        Constants.isAppFirst = true;
        return server;
    }

    /** Runs the main looper until the condition holds (callbacks come from OkHttp's threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 seconds. Each round sleeps so network threads can
        // post, then runs what reached the looper.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
        // A last 100 ms lets work posted by the callback, such as layout, finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.container).findViewById(R.id.recyclerView);
    }

    public static int rows(MainActivity activity) {
        RecyclerView recyclerView = list(activity);
        // Gives 0 until the fragment has set an adapter.
        return recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
    }
}
