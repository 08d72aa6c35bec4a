package com.QuaveVex.LooktungNoNet.interfaces;

public interface ClickListenerPlayList {

    void onClick(int position);

    void onListChange();

    /** Called after rows are removed, so the screen can show its empty state when none is left. */
    void onItemZero();
}
