package com.QuaveVex.LooktungNoNet.utils;

import android.content.Context;

import com.QuaveVex.LooktungNoNet.models.ItemSong;

import java.util.ArrayList;

/**
 * State shared by the tabs, the player bar and PlayerService.
 */
public class Constants {

    public static ArrayList<ItemSong> listNewSong = new ArrayList<>();
    public static ArrayList<ItemSong> listTopWeek = new ArrayList<>();

    /** The play queue; PlayerService plays its song at playPos. */
    public static ArrayList<ItemSong> arrayList_play = new ArrayList<>();
    public static int playPos = 0;
    /** The screen that handed the queue over; its player bar shows the song. */
    public static Context context;

    /** Taps counted since the last ad turn; an interstitial is due when it reaches adsShow. */
    public static int adsCount = 1;
    public static int adsShow = 4;

    /** True until the first page of new songs has been put in the player bar. */
    public static boolean isAppFirst = true;
}
