/*
 * Handles one load-more page for FragmentNewSong. A successful response is appended to
 * Constants.listNewSong and the adapter is refreshed on the UI thread. Any other outcome shows the
 * fragment's error snackbar.
 */
package com.QuaveVex.LooktungNoNet.fragments;

import com.QuaveVex.LooktungNoNet.models.SongResponse;
import com.QuaveVex.LooktungNoNet.utils.Constants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class NewSongLoadMoreCallback implements Callback<SongResponse> {
    private final FragmentNewSong fragment;

    NewSongLoadMoreCallback(final FragmentNewSong fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse( Call<SongResponse> call, Response<SongResponse> response) {
        if (response.isSuccessful()) {
            Constants.listNewSong.addAll(response.body().getResponse());
            // Skips the refresh once the fragment is detached, but the songs are still appended.
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(() -> fragment.adapterItemSong.notifyDataSetChanged());
            }
        } else {
            fragment.ShowError();
        }

        // Cleared on every path so the next bottom-reach can request another page.
        fragment.isLoading = false;
    }

    @Override
    public void onFailure( Call<SongResponse> call, Throwable t) {
        t.printStackTrace();
        fragment.ShowError();
        fragment.isLoading = false;
    }
}
