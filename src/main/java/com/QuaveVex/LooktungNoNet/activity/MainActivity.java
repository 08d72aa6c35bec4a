/*
 * Hosts the four tab screens and the player bar. Selecting a tab builds a new fragment for its
 * position and swaps it into the container. The play button starts PlayerService on the shared
 * queue in Constants, and PlayerService calls changeText back to fill the bar. One interstitial ad
 * is created in onCreate, starts loading there and is kept in a static field.
 */
package com.QuaveVex.LooktungNoNet.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.QuaveVex.LooktungNoNet.R;
import com.QuaveVex.LooktungNoNet.fragments.FragmentFavorite;
import com.QuaveVex.LooktungNoNet.fragments.FragmentNewSong;
import com.QuaveVex.LooktungNoNet.fragments.FragmentPlaylist;
import com.QuaveVex.LooktungNoNet.fragments.FragmentTopWeek;
import com.QuaveVex.LooktungNoNet.services.PlayerService;
import com.QuaveVex.LooktungNoNet.utils.Constants;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Four tabs over the selected tab's fragment, and the player bar below them.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static so code outside this activity can reach the ad; each onCreate replaces it with a new
     * instance and starts a new load.
     */
    public static InterstitialAd mInterstitialAd;

    ImageView ivThumb;
    TextView tvName, tvPos, tvDuration, tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ivThumb = findViewById(R.id.iv_thumb);
        tvName = findViewById(R.id.tv_player_name);
        tvPos = findViewById(R.id.tv_pos);
        tvDuration = findViewById(R.id.tv_player_duration);
        tvTitle = findViewById(R.id.tv_title);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Tapping the selected tab again does nothing, so its fragment is not rebuilt.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // On recreation the fragment manager brings back the shown fragment itself, so only a
        // first creation puts New songs in.
        if (savedInstanceState == null) {
            showTab(0);
        }

        // Plays the queue as it stands, e.g. the one LoadLatestToPlayer prepared on first launch.
        findViewById(R.id.btn_play).setOnClickListener(v -> {
            // PlayerService reads the queue at playPos, so an empty queue starts nothing.
            if (!Constants.arrayList_play.isEmpty()) {
                startService(new Intent(this, PlayerService.class).setAction(PlayerService.ACTION_FIRST));
            }
        });
    }

    private void showTab(int position) {
        // Positions 0 to 2 map to New songs, Top week and Playlist; 3 and any other value give
        // Favorite. Each call builds a fresh fragment.
        Fragment fragment = position == 0 ? new FragmentNewSong()
                : position == 1 ? new FragmentTopWeek()
                : position == 2 ? new FragmentPlaylist()
                : new FragmentFavorite();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Shows a song in the player bar: pos is 1-based, title names the list it came from.
     */
    public void changeText(String name, int pos, int size, String duration, String thumb, String title) {
        tvName.setText(name);
        // pos arrives already 1-based, e.g. pos 1 with size 10 reads "1/10".
        tvPos.setText(pos + "/" + size);
        tvDuration.setText(duration);
        tvTitle.setText(title);
        // The thumbnail loads on a background thread because Android forbids network work on the
        // main thread. The bitmap goes back through runOnUiThread because only that thread may
        // touch the view. A malformed address also ends in the catch, since MalformedURLException
        // is an IOException.
        new Thread(() -> {
            try (InputStream inputStream = new URL(thumb).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                runOnUiThread(() -> ivThumb.setImageBitmap(bitmap));
            } catch (IOException e) {
                // The placeholder stays when the thumb can't be had.
            }
        }).start();
    }
}
