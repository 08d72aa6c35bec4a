/*
 * Reads the playlist's songs from DBHelper by the id extra (0 when absent) and lists them with
 * AdapterItemSong. A tap copies that list into the shared queue, sets playPos, starts
 * PlayerService and repaints the rows so the highlight follows.
 */
package com.QuaveVex.LooktungNoNet.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.QuaveVex.LooktungNoNet.R;
import com.QuaveVex.LooktungNoNet.adapters.AdapterItemSong;
import com.QuaveVex.LooktungNoNet.interfaces.ClickListenerPlayList;
import com.QuaveVex.LooktungNoNet.models.ItemSong;
import com.QuaveVex.LooktungNoNet.services.PlayerService;
import com.QuaveVex.LooktungNoNet.utils.Constants;
import com.QuaveVex.LooktungNoNet.utils.DBHelper;

import java.util.ArrayList;

/**
 * The songs of one playlist (extras "id" and "name"); a tap plays them.
 */
public class PlaylistActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_recycler);
        setTitle(getIntent().getStringExtra("name"));
        ArrayList<ItemSong> arrayList = new DBHelper(this).loadPlayListSongs(getIntent().getIntExtra("id", 0));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AdapterItemSong(this, arrayList, new ClickListenerPlayList() {
            @Override
            public void onClick(int position) {
                // Constants.context stays on MainActivity, whose player bar shows the song.
                Constants.arrayList_play.clear();
                // Copying keeps the shared queue object in place while its contents no longer
                // share this screen's list.
                Constants.arrayList_play.addAll(arrayList);
                Constants.playPos = position;
                // e.g. tapping the second of two songs sets playPos 1, and the service plays
                // arrayList_play.get(1).
                startService(new Intent(PlaylistActivity.this, PlayerService.class).setAction(PlayerService.ACTION_FIRST));
                // Rebinds every row so AdapterItemSong recomputes which one matches the queue's
                // song.
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            // Rows are never removed on this screen, so neither list callback has work.
            @Override
            public void onListChange() {
            }

            @Override
            public void onItemZero() {
            }
        }));
    }
}
