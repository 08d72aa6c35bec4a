/*
 * Immutable pair of a playlist's database id and its name, as DBHelper.loadPlayList reads them.
 */
package com.QuaveVex.LooktungNoNet.models;

public class ItemPlayList {

    private final int id;
    private final String name;

    public ItemPlayList(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
