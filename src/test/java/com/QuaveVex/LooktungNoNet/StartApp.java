package com.QuaveVex.LooktungNoNet;

import static com.QuaveVex.LooktungNoNet.TestSupport.rows;
import static com.QuaveVex.LooktungNoNet.TestSupport.waitFor;

import android.widget.TextView;

import com.QuaveVex.LooktungNoNet.activity.MainActivity;
import com.QuaveVex.LooktungNoNet.models.ItemSong;
import com.QuaveVex.LooktungNoNet.utils.Constants;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import musicapi.ApiServer;

/**
 * The start (README): serves the catalogue on this machine at RestClient's default address,
 * launches MainActivity under Robolectric as the host, lets the first page arrive and prints the
 * New songs rows and the player bar.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer server = ApiServer.start(8090);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> rows(activity) > 0);
        System.out.println("New songs:");
        for (ItemSong itemSong : Constants.listNewSong) {
            System.out.println("  " + itemSong.getName() + "  " + itemSong.getDuration());
        }
        System.out.println("Player bar: " + text(activity, R.id.tv_title) + " | " + text(activity, R.id.tv_player_name)
                + " | " + text(activity, R.id.tv_pos) + " | " + text(activity, R.id.tv_player_duration));
        server.stop(0);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
