/*
 * Lists the playlists saved in the local database and opens one in PlaylistActivity when its row
 * is tapped. onCreateView inflates the shared recycler layout and finds its views, and
 * onViewCreated gives the list a vertical layout manager. loadPlaylist runs from onResume, so the
 * list is rebuilt from DBHelper each time the fragment comes back. It then shows either the list
 * or an empty-state panel. Taps are paced against the static counters in Constants and may first
 * show the interstitial ad held statically by MainActivity, so opening the playlist can wait for
 * the ad's listener.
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
import com.QuaveVex.LooktungNoNet.activity.PlaylistActivity;
import com.QuaveVex.LooktungNoNet.adapters.AdapterPlaylist;
import com.QuaveVex.LooktungNoNet.interfaces.ClickListenerPlayList;
import com.QuaveVex.LooktungNoNet.manager.ApiServices;
import com.QuaveVex.LooktungNoNet.manager.RestClient;
import com.QuaveVex.LooktungNoNet.models.ItemPlayList;
import com.QuaveVex.LooktungNoNet.utils.Constants;
import com.QuaveVex.LooktungNoNet.utils.DBHelper;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.Random;

public class FragmentPlaylist extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    ShimmerFrameLayout loadingShimmer;
    ImageView ivErrorIcon;
    Button btnError;
    TextView tvErrorTitle, tvErrorMess;
    LinearLayout errorLayout;

    /**
     * Backing list for the adapter and its click listener, which look up rows by tapped position.
     * loadPlaylist clears and refills this same instance rather than replacing it.
     */
    private ArrayList<ItemPlayList> arrayList = new ArrayList<>();
    private DBHelper dbHelper;

    ApiServices apiServices;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_recycler, container, false);

        setHasOptionsMenu(true);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        loadingShimmer = rootView.findViewById(R.id.shim_loading);
        errorLayout = rootView.findViewById(R.id.error_layout);
        ivErrorIcon = rootView.findViewById(R.id.iv_error_icon);
        tvErrorTitle = rootView.findViewById(R.id.tv_error_title);
        tvErrorMess = rootView.findViewById(R.id.tv_error_message);
        btnError = rootView.findViewById(R.id.btn_error);
        // The button is hidden here and never shown in this class, so the "learn more" label set
        // for an empty list stays invisible.
        btnError.setVisibility(View.GONE);

        apiServices = RestClient.getApiService();

        // Built once per view with the activity as context, then reused by every loadPlaylist
        // call.
        dbHelper = new DBHelper(getActivity());

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public void loadPlaylist() {

        // When the fragment is detached, the whole reload is skipped, since the layout manager,
        // adapter and intents all need the activity.
        if (getActivity() != null) {

            // Clearing first keeps repeated resumes from stacking duplicate rows.
            arrayList.clear();
            // A new layout manager is installed on every reload, replacing the one set in
            // onViewCreated.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setHasFixedSize(true);

            arrayList.addAll(dbHelper.loadPlayList());

            AdapterPlaylist playlist = new AdapterPlaylist(getActivity(), arrayList, new ClickListenerPlayList() {
                @Override
                public void onClick(int position) {
                    // adsCount counts taps since the last ad slot, and an ad is due when it equals
                    // adsShow. For example, with adsShow 4 and adsCount 1, taps raise the count to
                    // 2, 3 and 4, and the fourth tap takes this branch.
                    if (Constants.adsCount == Constants.adsShow) {
                        if (MainActivity.mInterstitialAd.isLoaded()) {
                            MainActivity.mInterstitialAd.show();

                            Constants.adsCount = 1;
                            // nextInt(2) yields 0 or 1, so adsShow becomes 4 or 5. With adsCount
                            // back at 1, the next ad is due on the 4th or 5th tap.
                            Constants.adsShow = new Random().nextInt(2) + 4;

                            // The playlist is opened from this listener, so navigation waits until
                            // the ad is closed or fails. The listener is replaced on every ad
                            // shown and detached once the ad has closed.
                            MainActivity.mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    MainActivity.mInterstitialAd.setAdListener(null);
                                    // A fresh ad is requested so that a later due tap can find one
                                    // loaded.
                                    MainActivity.mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                    Intent intent = new Intent(getActivity(), PlaylistActivity.class);
                                    intent.putExtra("id", arrayList.get(position).getId());
                                    intent.putExtra("name", arrayList.get(position).getName());
                                    getActivity().startActivity(intent);
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    // If the ad fails, the playlist still opens, so the tap is not
                                    // lost.
                                    super.onAdFailedToLoad(loadAdError);
                                    MainActivity.mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                    Intent intent = new Intent(getActivity(), PlaylistActivity.class);
                                    intent.putExtra("id", arrayList.get(position).getId());
                                    intent.putExtra("name", arrayList.get(position).getName());
                                    getActivity().startActivity(intent);
                                }
                            });

                        } else {
                            // The ad was due but not ready, so the counters reset as if it had
                            // been shown. The skipped ad is not retried on the next tap.
                            Constants.adsCount = 1;
                            Constants.adsShow = new Random().nextInt(2) + 4;

                            Intent intent = new Intent(getActivity(), PlaylistActivity.class);
                            intent.putExtra("id", arrayList.get(position).getId());
                            intent.putExtra("name", arrayList.get(position).getName());
                            getActivity().startActivity(intent);
                        }
                    } else {
                        // No ad is due: the tap is counted and the playlist opens at once.
                        Constants.adsCount++;
                        Intent intent = new Intent(getActivity(), PlaylistActivity.class);
                        intent.putExtra("id", arrayList.get(position).getId());
                        intent.putExtra("name", arrayList.get(position).getName());
                        getActivity().startActivity(intent);
                    }
                }

                @Override
                public void onListChange() {

                }

                @Override
                public void onItemZero() {
                    if (arrayList.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        ivErrorIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_playlist));
                        tvErrorTitle.setText(getString(R.string.not_found_playlist_title));
                        tvErrorMess.setText(getString(R.string.not_found_playlist_message));
                        btnError.setText(getString(R.string.learn_more));
                        errorLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }, false);

            // The database read above is synchronous, so the shimmer can stop here without waiting
            // on any callback.
            loadingShimmer.stopShimmer();
            loadingShimmer.setVisibility(View.GONE);

            // The new adapter is attached only when rows exist. With none, the panel replaces the
            // list and any earlier adapter stays set but hidden.
            if (arrayList.size() > 0) {
                errorLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(playlist);
            } else {
                ivErrorIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_playlist));
                tvErrorTitle.setText(getString(R.string.not_found_playlist_title));
                tvErrorMess.setText(getString(R.string.not_found_playlist_message));
                btnError.setText(getString(R.string.learn_more));
                errorLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume picks up playlists changed while another screen was in front.
        loadPlaylist();
    }
}
