/*
 * Lists ItemPlayList rows from the caller's own list object, which the delete button shrinks in
 * place. A row tap passes the current position to onClick. A delete looks up that row's id,
 * deletes it through DBHelper, removes it from the list and animates the removal. It then calls
 * onItemZero after every delete, leaving the listener to check whether any are left.
 */
package com.QuaveVex.LooktungNoNet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.QuaveVex.LooktungNoNet.R;
import com.QuaveVex.LooktungNoNet.interfaces.ClickListenerPlayList;
import com.QuaveVex.LooktungNoNet.models.ItemPlayList;
import com.QuaveVex.LooktungNoNet.utils.DBHelper;

import java.util.ArrayList;

/**
 * A playlist a row: its name and a delete button, which removes the playlist from the database and
 * the list, then calls onItemZero.
 */
public class AdapterPlaylist extends RecyclerView.Adapter<AdapterPlaylist.ViewHolder> {

    private final Context context;
    /**
     * The same object the caller holds, not a copy, so deletes show in the caller's list too.
     */
    private final ArrayList<ItemPlayList> arrayList;
    private final ClickListenerPlayList clickListenerPlayList;

    /** No caller gives the flag a meaning yet. */
    public AdapterPlaylist(Context context, ArrayList<ItemPlayList> arrayList, ClickListenerPlayList clickListenerPlayList, boolean flag) {
        this.context = context;
        this.arrayList = arrayList;
        this.clickListenerPlayList = clickListenerPlayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvName.setText(arrayList.get(position).getName());
        holder.itemView.setOnClickListener(v -> clickListenerPlayList.onClick(holder.getAdapterPosition()));
        holder.btnDelete.setOnClickListener(v -> {
            // Taken at click time, since earlier deletes shift the positions bound here.
            int pos = holder.getAdapterPosition();
            // The id is read before remove, which would shift a later row into pos.
            new DBHelper(context).deletePlayList(arrayList.get(pos).getId());
            arrayList.remove(pos);
            // Notifying after the list change keeps getItemCount in step with the removal
            // animation.
            notifyItemRemoved(pos);
            clickListenerPlayList.onItemZero();
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final Button btnDelete;

        ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            btnDelete = view.findViewById(R.id.btn_delete);
        }
    }
}
