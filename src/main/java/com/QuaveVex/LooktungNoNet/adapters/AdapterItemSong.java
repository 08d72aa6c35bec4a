/*
 * Binds one ItemSong per row from the list it was given, which it reads but never changes. Each
 * bind compares the row's song id with the queue's song at Constants.playPos to choose the name
 * color, and routes taps to the listener with the row's current position. A caller must rebind,
 * e.g. with notifyDataSetChanged, for a change of playPos to show.
 */
package com.QuaveVex.LooktungNoNet.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.QuaveVex.LooktungNoNet.R;
import com.QuaveVex.LooktungNoNet.interfaces.ClickListenerPlayList;
import com.QuaveVex.LooktungNoNet.models.ItemSong;
import com.QuaveVex.LooktungNoNet.utils.Constants;

import java.util.ArrayList;

/**
 * A song a row: its name and duration. The song now in the player has its name in colorPrimary.
 */
public class AdapterItemSong extends RecyclerView.Adapter<AdapterItemSong.ViewHolder> {

    private final Context context;
    private final ArrayList<ItemSong> arrayList;
    private final ClickListenerPlayList clickListenerPlayList;

    public AdapterItemSong(Context context, ArrayList<ItemSong> arrayList, ClickListenerPlayList clickListenerPlayList) {
        this.context = context;
        this.arrayList = arrayList;
        this.clickListenerPlayList = clickListenerPlayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_song, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemSong itemSong = arrayList.get(position);
        holder.tvName.setText(itemSong.getName());
        holder.tvDuration.setText(itemSong.getDuration());
        // The size check keeps get from failing when the queue is empty or shorter than playPos:
        // an empty queue with playPos 0 gives 0 < 0, false, so the row stays black. Matching is by
        // id, so the same song in another list is colored too.
        boolean isPlaying = Constants.playPos < Constants.arrayList_play.size()
                && Constants.arrayList_play.get(Constants.playPos).getId() == itemSong.getId();
        holder.tvName.setTextColor(isPlaying ? ContextCompat.getColor(context, R.color.colorPrimary) : Color.BLACK);
        // Reads the position at click time, since the one bound here can be stale after rows move.
        holder.itemView.setOnClickListener(v -> clickListenerPlayList.onClick(holder.getAdapterPosition()));
    }

    @Override
    public long getItemId(int position) {
        return arrayList.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvDuration;

        ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvDuration = view.findViewById(R.id.tv_duration);
        }
    }
}
