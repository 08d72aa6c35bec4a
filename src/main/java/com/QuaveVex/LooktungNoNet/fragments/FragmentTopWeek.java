/*
 * Shows the remote "topweek" song list with paging on scroll, and starts playback in PlayerService
 * when a song is tapped. onViewCreated calls populateData, which fetches the first page into the
 * static Constants.listTopWeek. Only a successful first response creates the adapter and the
 * scroll listener. When the last loaded row is fully visible, the scroll listener calls loadMore,
 * which waits two seconds, requests the next page using the current size as the offset, and
 * appends it to the same list. Taps use the ad pacing counters in Constants, load failures show a
 * Snackbar, and onResume switches to a no-connection panel when offline.
 */
package com.QuaveVex.LooktungNoNet.fragments;

import android.annotation.SuppressLint;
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

public class FragmentTopWeek extends Fragment {

    ApiServices apiServices;

    View rootView;
    AdapterItemSong adapterItemSong;

    RecyclerView recyclerView;
    /**
     * Keeps a second page request from being scheduled while one is pending. The scroll listener
     * sets it, and both loadMore callbacks clear it.
     */
    boolean isLoading = false;
    ShimmerFrameLayout loadingShimmer;
    ImageView ivErrorIcon;
    TextView tvErrorTitle, tvErrorMessage;
    LinearLayout errorLayout;
    Button btnError;
    /**
     * Anchor view for the Snackbar shown by ShowError.
     */
    RelativeLayout rootViewLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_recycler, container, false);

        setHasOptionsMenu(true);

        rootViewLayout = rootView.findViewById(R.id.root_view);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        errorLayout = rootView.findViewById(R.id.error_layout);
        ivErrorIcon = rootView.findViewById(R.id.iv_error_icon);
        tvErrorTitle = rootView.findViewById(R.id.tv_error_title);
        tvErrorMessage = rootView.findViewById(R.id.tv_error_message);
        btnError = rootView.findViewById(R.id.btn_error);
        loadingShimmer = rootView.findViewById(R.id.shim_loading);

        apiServices = RestClient.getApiService();

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        apiServices = RestClient.getApiService();

        populateData();

        // Opens the system wireless settings. This button only gets its "setting now" label in the
        // offline branch of onResume.
        btnError.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)));
    }

    private void populateData() {
        loadingShimmer.setVisibility(View.VISIBLE);

        // The second argument is an offset into the list, so 0 asks for the first page; loadMore
        // passes the current size.
        apiServices.getTracks("topweek", 0).enqueue(new Callback<SongResponse>() {
            @Override
            public void onResponse(@NonNull Call<SongResponse> call, @NonNull Response<SongResponse> response) {
                // On an HTTP error or an empty body, no adapter or scroll listener is created, so
                // the screen cannot page and only the Snackbar appears.
                if (!response.isSuccessful() || response.body() == null) {
                    loadingShimmer.stopShimmer();
                    loadingShimmer.setVisibility(View.GONE);
                    ShowError();
                    return;
                }
                // The list is kept statically in Constants, so the adapter, loadMore and
                // PlayItemSong share one instance. Items appended in loadMore therefore appear in
                // the adapter once it is notified.
                Constants.listTopWeek = response.body().getResponse();

                // The adapter goes in before the scroll listener, whose onScrolled casts the
                // layout manager installed in initAdapter.
                initAdapter();
                initScrollListener();

                loadingShimmer.stopShimmer();
                loadingShimmer.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<SongResponse> call, @NonNull Throwable t) {
                t.printStackTrace();
                loadingShimmer.stopShimmer();
                loadingShimmer.setVisibility(View.GONE);
                ShowError();
            }
        });
    }

    private void initAdapter() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapterItemSong = new AdapterItemSong(getContext(), Constants.listTopWeek, new ClickListenerPlayList() {
            @Override
            public void onClick(int position) {
                // This uses the same pacing as the playlist screen. For example, with adsShow 5
                // after a reset to 1, taps at counts 1 to 4 only increment, and the fifth tap
                // reaches an ad.
                if (Constants.adsCount == Constants.adsShow) {
                    if (MainActivity.mInterstitialAd.isLoaded()) {
                        MainActivity.mInterstitialAd.show();

                        Constants.adsCount = 1;
                        Constants.adsShow = new Random().nextInt(2) + 4;

                        // Playback starts only from this listener, once the ad closes or fails to
                        // show. It is detached once the ad has closed.
                        MainActivity.mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                MainActivity.mInterstitialAd.setAdListener(null);
                                MainActivity.mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                // The queue is copied from Constants.listTopWeek when the ad
                                // closes, so it includes any pages appended meanwhile.
                                PlayItemSong(position, Constants.listTopWeek);
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                MainActivity.mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                PlayItemSong(position, Constants.listTopWeek);
                            }
                        });

                    } else {
                        Constants.adsCount = 1;
                        Constants.adsShow = new Random().nextInt(2) + 4;

                        PlayItemSong(position, Constants.listTopWeek);
                    }
                } else {
                    Constants.adsCount++;
                    PlayItemSong(position, Constants.listTopWeek);
                }
            }

            @Override
            public void onListChange() {

            }

            @Override
            public void onItemZero() {

            }
        });
        // Stable ids let RecyclerView keep item identity through the full notifyDataSetChanged
        // refreshes used here, relying on the adapter's getItemId.
        adapterItemSong.setHasStableIds(true);
        recyclerView.setAdapter(adapterItemSong);
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Paging only fires when the final loaded row is fully on screen. For example,
                // with 20 rows loaded it fires at position 19. Setting isLoading blocks further
                // triggers until a response arrives.
                if (isLoading || linearLayoutManager == null || linearLayoutManager.findLastCompletelyVisibleItemPosition() !=
                        Constants.listTopWeek.size() - 1)
                    return;
                loadMore();
                // loadMore only posts delayed work, so the flag is set before any later scroll
                // event can run.
                isLoading = true;
            }
        });
    }

    private void loadMore() {
        // A Handler created without arguments uses this thread's looper, which is the main thread,
        // since onScrolled runs there. The request starts 2000 ms later.
        new Handler().postDelayed(() -> {

            // The offset is read after the delay. For example, 20 loaded rows give skip 20, which
            // asks for the items after those already held.
            int skip = Constants.listTopWeek.size();

            apiServices.getTracks("topweek", skip).enqueue(new Callback<SongResponse>() {
                @Override
                public void onResponse(@NonNull Call<SongResponse> call, @NonNull Response<SongResponse> response) {

                    if (response.isSuccessful()) {
                        // A successful page is appended to the shared list, not swapped in, so
                        // earlier rows and their positions stay unchanged.
                        Constants.listTopWeek.addAll(response.body().getResponse());

                        if (getActivity() != null) {
                            // The refresh is posted to the UI thread, and only while the fragment
                            // is still attached to an activity.
                            getActivity().runOnUiThread(() -> adapterItemSong.notifyDataSetChanged());
                        }
                    } else {
                        ShowError();
                    }

                    // The flag is cleared whatever the outcome, so scrolling to the bottom again
                    // retries the load.
                    isLoading = false;
                }

                @Override
                public void onFailure(@NonNull Call<SongResponse> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    ShowError();
                    isLoading = false;
                }
            });
        }, 2000);
    }

    final void ShowError(){
        // The Snackbar stays up until it is dismissed. Its OK action does nothing beyond the
        // dismissal that any Snackbar action click causes.
        Snackbar.make(rootViewLayout, R.string.can_not_load_song, Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.ok), v -> { })
                .setActionTextColor(getResources().getColor(R.color.colorPrimary)).show();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void PlayItemSong(int playPos, ArrayList<ItemSong> list) {

        // The whole list is copied into the shared play queue, and the position and activity are
        // stored, before ACTION_FIRST is sent to PlayerService.
        Constants.arrayList_play.clear();
        Constants.arrayList_play.addAll(list);
        Constants.playPos = playPos;
        Constants.context = getActivity();

        Intent intent = new Intent(getActivity(), PlayerService.class);
        intent.setAction(PlayerService.ACTION_FIRST);
        getActivity().startService(intent);

        // Redraws every row after playback has been requested.
        adapterItemSong.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume only switches panels and does not fetch again. A list loaded earlier stays in
        // place, and while offline it is hidden behind the no-connection panel with its settings
        // button.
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
