/*
 * Shows the newest songs from the remote API as a paged list. populateData fetches offset 0 into
 * the shared Constants.listNewSong and builds the adapter, and only then attaches the scroll
 * listener. When the last fully visible row is reached, loadMore asks for the next page two
 * seconds later and hands the result to NewSongLoadMoreCallback, which appends the songs and
 * clears isLoading. On the first app launch the first page also seeds the player queue and the
 * main screen's now-playing text. Taps go through the same interstitial counter as other lists
 * before PlayItemSong starts PlayerService.
 */
package com.QuaveVex.LooktungNoNet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.QuaveVex.LooktungNoNet.R;
import com.QuaveVex.LooktungNoNet.activity.MainActivity;
import com.QuaveVex.LooktungNoNet.adapters.AdapterItemSong;
import com.QuaveVex.LooktungNoNet.interfaces.ClickListenerPlayList;
import com.QuaveVex.LooktungNoNet.manager.ApiServices;
import com.QuaveVex.LooktungNoNet.manager.RestClient;
import com.QuaveVex.LooktungNoNet.models.ItemSong;
import com.QuaveVex.LooktungNoNet.models.SongResponse;
import com.QuaveVex.LooktungNoNet.services.PlayerService;
import com.QuaveVex.LooktungNoNet.utils.Constants;
import com.QuaveVex.LooktungNoNet.utils.NetworkCheck;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentNewSong extends Fragment {

    /**
     * Created by initAdapter only after the first page arrives. NewSongLoadMoreCallback and
     * PlayItemSong both call notifyDataSetChanged on it.
     */
    AdapterItemSong adapterItemSong;
    RecyclerView recyclerView;
    ApiServices apiServices;

    View rootView;

    /**
     * Anchor view for the error snackbar shown by ShowError.
     */
    RelativeLayout rootViewLayout;
    /**
     * Makes one bottom-reach start only one page request. NewSongLoadMoreCallback clears it when the
     * request ends.
     */
    boolean isLoading = false;

    LinearLayout errorLayout;
    ImageView ivErrorIcon;
    TextView tvErrorTitle;
    TextView tvErrorMessage;
    Button btnError;
    ShimmerFrameLayout loadingShimmer;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_song, container, false);
        rootViewLayout = rootView.findViewById(R.id.root_view);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        errorLayout = rootView.findViewById(R.id.error_layout);
        ivErrorIcon = rootView.findViewById(R.id.iv_error_icon);
        tvErrorTitle = rootView.findViewById(R.id.tv_error_title);
        tvErrorMessage = rootView.findViewById(R.id.tv_error_message);
        btnError = rootView.findViewById(R.id.btn_error);
        loadingShimmer = rootView.findViewById(R.id.shim_loading);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be assigned before populateData, which enqueues the first request with it.
        apiServices = RestClient.getApiService();
        populateData();
        // Opens the wireless settings screen, matching the no-connection panel that onResume sets
        // up.
        btnError.setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            startActivity(intent);
        });
    }

    /**
     * Requests the first page at offset 0. An unsuccessful response, a null body or a failed
     * request hides the shimmer and shows the error snackbar. The scroll listener is attached
     * only after a first page has arrived, so load-more never starts from an empty list.
     */
    private void populateData() {
        loadingShimmer.setVisibility(View.VISIBLE);
        apiServices.getTracks("latest", 0).enqueue(new Callback<SongResponse>() {
            @Override
            public void onResponse( Call<SongResponse> call, Response<SongResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    loadingShimmer.stopShimmer();
                    loadingShimmer.setVisibility(View.GONE);
                    ShowError();
                    return;
                }
                // Replaces the shared list with the first page. The adapter, the bottom check and
                // the load-more offset all read this list.
                Constants.listNewSong = response.body().getResponse();
                initAdapter();
                initScrollListener();
                // The first page seeds the player only on the first launch, and LoadLatestToPlayer
                // clears the flag.
                if (Constants.isAppFirst) {
                    LoadLatestToPlayer();
                }
                loadingShimmer.stopShimmer();
                loadingShimmer.setVisibility(View.GONE);
            }

            @Override
            public void onFailure( Call<SongResponse> call, Throwable t) {
                t.printStackTrace();
                loadingShimmer.stopShimmer();
                loadingShimmer.setVisibility(View.GONE);
                ShowError();
            }
        });
    }

    private void initAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        adapterItemSong = new AdapterItemSong(getContext(), Constants.listNewSong, new ClickListenerPlayList() {
            @Override
            public void onListChange() {

            }

            @Override
            public void onItemZero() {

            }

            @Override
            public void onClick(final int pos) {
                // Same interstitial cycle as the favorites list. With adsShow 5, four taps raise
                // the count from 1 to 5, and the fifth tap tries to show the ad. That resets the
                // count to 1 and the threshold to 4 or 5.
                if (Constants.adsCount == Constants.adsShow) {
                    if (MainActivity.mInterstitialAd.isLoaded()) {
                        MainActivity.mInterstitialAd.show();
                        Constants.adsCount = 1;
                        Constants.adsShow = new Random().nextInt(2) + 4;
                        // The tapped song starts only after the ad closes or reports a load
                        // failure.
                        MainActivity.mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                MainActivity.mInterstitialAd.setAdListener(null);
                                MainActivity.mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                PlayItemSong(pos, Constants.listNewSong);
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                MainActivity.mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                PlayItemSong(pos, Constants.listNewSong);
                            }
                        });
                    } else {
                        // No ad is ready, so the cycle restarts and playback begins at once.
                        Constants.adsCount = 1;
                        Constants.adsShow = new Random().nextInt(2) + 4;
                        PlayItemSong(pos, Constants.listNewSong);
                    }
                } else {
                    Constants.adsCount += 1;
                    PlayItemSong(pos, Constants.listNewSong);
                }
            }
        });
        // RecyclerView rejects a stable-id change once the adapter has observers, so this must
        // come before setAdapter.
        adapterItemSong.setHasStableIds(true);
        recyclerView.setAdapter(adapterItemSong);
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (!isLoading) {
                    // Fires when the last row is fully visible. For example, with 20 songs loaded,
                    // position 19 being fully visible triggers a page request.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == (Constants.listNewSong.size() - 1)) {
                        //bottom of list!
                        loadMore();
                        // Set right after scheduling, so further scroll events during the
                        // two-second delay and the request do not enqueue duplicate pages.
                        isLoading = true;
                    }
                }
            }
        });
    }

    private void loadMore() {
        // The Handler is bound to the calling thread's looper, which is the UI thread here, so the
        // request is enqueued there after two seconds.
        new Handler().postDelayed(() -> {
            // The offset is the loaded count. For example, 100 songs loaded gives skip 100.
            int skip = Constants.listNewSong.size();
            apiServices.getTracks("latest", skip).enqueue(new NewSongLoadMoreCallback(this));
        }, 2000);
    }

    /**
     * Package-private so NewSongLoadMoreCallback can report page failures. The indefinite snackbar
     * stays until its OK action is tapped, and the empty action only dismisses it.
     */
    final void ShowError() {
        Snackbar.make(rootViewLayout, R.string.can_not_load_song, Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.ok), view -> {

        }).setActionTextColor(getResources().getColor(R.color.colorPrimary)).show();
    }

    /**
     * Runs from populateData only while Constants.isAppFirst is true, so the first launch shows
     * the newest song without starting playback.
     */
    public void LoadLatestToPlayer() {
        if (getActivity() != null) {
            Constants.isAppFirst = false;
            // Appends without clearing, then shows song 1 of the list's size. Item 0 is read, so
            // the first page must hold at least one song.
            Constants.arrayList_play.addAll(Constants.listNewSong);
            ((MainActivity) getActivity()).changeText(Constants.listNewSong.get(0).getName(), 1, Constants.listNewSong.size(), Constants.listNewSong.get(0).getDuration(), Constants.listNewSong.get(0).getThumb(), getString(R.string.new_song));
            Constants.context = getActivity();
        }
    }

    /**
     * Replaces the shared play queue with the list and records the position and activity. It then
     * starts PlayerService with ACTION_FIRST and redraws every row.
     */
    private void PlayItemSong(final int pos, final ArrayList<ItemSong> arrayList) {
        if (!Constants.arrayList_play.isEmpty()) {
            Constants.arrayList_play.clear();
        }
        Constants.arrayList_play.addAll(arrayList);
        Constants.playPos = pos;
        Constants.context = getActivity();
        Intent playerService = new Intent(getActivity(), PlayerService.class);
        playerService.setAction(PlayerService.ACTION_FIRST);
        getActivity().startService(playerService);

        adapterItemSong.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only switches between the list and the no-connection panel by connectivity; no request
        // is issued here.
        if (NetworkCheck.isConnect(getActivity())) {
            errorLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            loadingShimmer.setVisibility(View.GONE);
            ivErrorIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_connect));
            tvErrorTitle.setText(getString(R.string.no_connect_title));
            tvErrorMessage.setText(getString(R.string.no_connect_mess));
            btnError.setText(getString(R.string.setting_now));
            errorLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
