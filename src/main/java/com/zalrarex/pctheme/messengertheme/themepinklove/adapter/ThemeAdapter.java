/*
 * Binds a caller-owned list of themes to a RecyclerView: a null entry becomes a bare ProgressBar
 * row, and any other entry inflates the given layout with its name and icon. A scroll listener set
 * up in the constructor calls listener.loadMore when the last row is in view. isLoading then
 * blocks further calls until the caller runs setLoaded. Taps send the row's position to the same
 * listener. The caller changes the list itself and must notify the adapter.
 */
package com.zalrarex.pctheme.messengertheme.themepinklove.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalrarex.pctheme.messengertheme.themepinklove.R;
import com.zalrarex.pctheme.messengertheme.themepinklove.inf.Listener;
import com.zalrarex.pctheme.messengertheme.themepinklove.model.ItemTheme;

import java.util.ArrayList;

/**
 * Rows of themes, with a null entry shown as the loading row. When the last row comes into view it
 * asks the listener for more once, and again only after setLoaded.
 */
public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ItemTheme> arrayList;
    private Listener listener;
    private int layout;
    private boolean isLoading;

    public ThemeAdapter(ArrayList<ItemTheme> arrayList, final Listener listener, RecyclerView recyclerView, int layout) {
        this.arrayList = arrayList;
        this.listener = listener;
        this.layout = layout;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The recycler's layout manager must be a LinearLayoutManager or a subclass such
                // as GridLayoutManager; any other kind throws ClassCastException here.
                int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // The count check matters for an empty list: last is then -1 and getItemCount() -
                // 1 is also -1, so without it an empty list would ask for more on every scroll.
                if (!isLoading && getItemCount() > 0 && last == getItemCount() - 1) {
                    isLoading = true;
                    // onScrolled also runs inside a layout pass, where a change to the list would
                    // not be laid out. The listener is asked once that pass is over.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.loadMore();
                        }
                    });
                }
            }
        });
    }

    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the loading placeholder and type 1 is a theme row; onCreateViewHolder switches
        // on these values.
        return arrayList.get(position) == null ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The progress row has no tv_name or img_icon. onBindViewHolder returns early for null
        // entries, so it never looks them up.
        View view = viewType == 0 ? new ProgressBar(parent.getContext())
                : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ItemTheme item = arrayList.get(position);
        if (item == null)
            return;
        ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(item.name);
        Picasso.with(holder.itemView.getContext()).load(item.icon).into((ImageView) holder.itemView.findViewById(R.id.img_icon));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, so rows inserted or removed after binding
                // still give the current index. It can be -1 if the row was removed but not yet
                // laid out.
                listener.onClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
