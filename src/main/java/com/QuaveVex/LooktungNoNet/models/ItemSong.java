/*
 * Immutable record of a track's id, name, audio address, thumbnail address and duration text such
 * as "05:03"; nothing changes it after construction.
 */
package com.QuaveVex.LooktungNoNet.models;

/**
 * One track, as the API sends it and as the database keeps it.
 */
public class ItemSong {

    /**
     * The key compared when a row's highlight is chosen, and the favorite table's primary key.
     */
    private final int id;
    private final String name;
    private final String url;
    private final String thumb;
    private final String duration;

    public ItemSong(int id, String name, String url, String thumb, String duration) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.thumb = thumb;
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }

    public String getDuration() {
        return duration;
    }
}
