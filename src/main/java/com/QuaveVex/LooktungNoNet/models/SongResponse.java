package com.QuaveVex.LooktungNoNet.models;

import java.util.ArrayList;

/**
 * One page of tracks: {"response":[...]}.
 */
public class SongResponse {

    private ArrayList<ItemSong> response;

    public ArrayList<ItemSong> getResponse() {
        return response;
    }
}
