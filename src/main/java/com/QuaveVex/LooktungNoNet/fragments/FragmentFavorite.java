/*
 * Shows the favorite songs stored in the local database as a vertical list, and reloads them on
 * every resume. onCreateView looks up the views and creates the DB helper, and onViewCreated sets
 * the layout manager. loadFavoriteSong then either builds a new adapter or shows a heart error
 * panel. A row tap goes through the shared interstitial counter in Constants, then PlayItemSong
 * copies the list into the shared play queue and starts PlayerService.
 */
package com.QuaveVex.LooktungNoNet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.QuaveVex.LooktungNoNet.R;
import com.QuaveVex.LooktungNoNet.activity.MainActivity;
import com.QuaveVex.LooktungNoNet.adapters.AdapterItemSong;
import com.QuaveVex.LooktungNoNet.interfaces.ClickListenerPlayList;
import com.QuaveVex.LooktungNoNet.manager.ApiServices;
import com.QuaveVex.LooktungNoNet.manager.RestClient;
import com.QuaveVex.LooktungNoNet.models.ItemSong;
import com.QuaveVex.LooktungNoNet.services.PlayerService;
import com.QuaveVex.LooktungNoNet.utils.Constants;
import com.QuaveVex.LooktungNoNet.utils.DBHelper;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.Random;

public class FragmentFavorite extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    ApiServices apiServices;
    ShimmerFrameLayout loadingShimmer;
    LinearLayout errorLayout;
    ImageView ivErrorIcon;
    TextView tvErrorTitle;
    TextView tvErrorMess;
    Button btnError;
    /**
     * Replaced by each loadFavoriteSong call. The click handlers read this field when a row is
     * tapped, so they always play from the most recent load.
     */
    private ArrayList<ItemSong> arrayList = new ArrayList<>();
    private DBHelper dbHelper;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recycler, container, false);
        setHasOptionsMenu(true);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        loadingShimmer = rootView.findViewById(R.id.shim_loading);
        errorLayout = rootView.findViewById(R.id.error_layout);
        ivErrorIcon = rootView.findViewById(R.id.iv_error_icon);
        tvErrorTitle = rootView.findViewById(R.id.tv_error_title);
        tvErrorMess = rootView.findViewById(R.id.tv_error_message);
        btnError = rootView.findViewById(R.id.btn_error);
        // The error panel's button stays hidden: loadFavoriteSong sets its text but never makes it
        // visible.
        btnError.setVisibility(View.GONE);

        apiServices = RestClient.getApiService();
        // loadFavoriteSong depends on this helper, and onResume always follows onCreateView, so it
        // exists before the first load.
        dbHelper = new DBHelper(getActivity());
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public void loadFavoriteSong() {
        // Skips all work while the fragment is detached, because the adapter, drawables and
        // strings below need an activity.
        if (getActivity() != null) {
            arrayList = dbHelper.loadFav();
            loadingShimmer.stopShimmer();
            loadingShimmer.setVisibility(View.GONE);
            // An empty result, for example after the last favorite is removed, takes the else
            // branch and shows the heart panel instead of an empty list.
            if (arrayList.size() > 0) {
                errorLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // A new adapter is built on each load, so nothing else has to notify it of
                // database changes.
                recyclerView.setAdapter(new AdapterItemSong(getActivity(), arrayList, new ClickListenerPlayList() {
                    @Override
                    public void onListChange() {
                    }

                    @Override
                    public void onItemZero() {
                    }

                    @Override
                    public void onClick(final int position) {
                        // Counts taps toward an interstitial. After a reset to 1 with adsShow 4,
                        // three taps move the count to 2, 3 and 4. The fourth tap finds 4 equal to
                        // 4 and tries to show the ad.
                        if (Constants.adsCount == Constants.adsShow) {
                            if (MainActivity.mInterstitialAd.isLoaded()) {
                                MainActivity.mInterstitialAd.show();
                                Constants.adsCount = 1;
                                // nextInt(2) yields 0 or 1, so the next threshold is 4 or 5.
                                Constants.adsShow = new Random().nextInt(2) + 4;
                                // Playback waits for the ad, so the song starts only from one of
                                // these callbacks.
                                MainActivity.mInterstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        // Removes this listener so a later show attaches a fresh
                                        // one with its own position, then preloads the next ad.
                                        MainActivity.mInterstitialAd.setAdListener(null);
                                        MainActivity.mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                        PlayItemSong(position, arrayList);
                                    }

                                    @Override
                                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                        super.onAdFailedToLoad(loadAdError);
                                        MainActivity.mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                        PlayItemSong(position, arrayList);
                                    }
                                });
                            } else {
                                // No ad is ready, so the cycle still resets and the song plays at
                                // once without an ad.
                                Constants.adsCount = 1;
                                Constants.adsShow = new Random().nextInt(2) + 4;
                                PlayItemSong(position, arrayList);
                            }
                        } else {
                            Constants.adsCount += 1;
                            PlayItemSong(position, arrayList);
                        }
                    }
                }));

            } else {
                ivErrorIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart));
                tvErrorTitle.setText(getString(R.string.not_found_fav_title));
                tvErrorMess.setText(getString(R.string.not_found_fav_message));
                btnError.setText(getString(R.string.learn_more));

                errorLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the shared play queue, copies the given list into it, and records the tapped index
     * and the activity in Constants. Only then does it send ACTION_FIRST to PlayerService, so the
     * queue and position are in place before the start intent goes out.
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
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up favorites added or removed on other screens while this one was
        // in the background.
        loadFavoriteSong();
    }
}
