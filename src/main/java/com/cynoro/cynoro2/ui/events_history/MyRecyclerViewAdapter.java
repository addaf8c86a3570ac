/*
 * Binds each historyModel in a caller-owned list to a history_row view that shows the company name
 * and the date. The row for the member whose ID matches the one passed at construction gets a
 * different switch icon. Clicks on a row's delete and change images go to a single
 * ItemClickListener as action 0 or 1 together with the adapter position. The list is not copied,
 * so its owner changes it directly and must notify the adapter.
 */
package com.cynoro.cynoro2.ui.events_history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynoro.cynoro2.R;

import java.util.List;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

    private List<historyModel> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private String loggedUser;

    // data is passed into the constructor
    MyRecyclerViewAdapter(Context context, List<historyModel> data, String id) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        // The ID must be non-null, because onBindViewHolder calls equals on it for every row.
        this.loggedUser = id;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.history_row, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the cell
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String title = mData.get(position).getCompanyName();
        // The default icon is set first because view holders are recycled; without this a reused
        // row could keep the other icon from a previous binding.
        holder.change.setImageResource(R.drawable.swich);
        if(loggedUser.equals(mData.get(position).memberID))
            holder.change.setImageResource(R.drawable.swich_diss);
        holder.title.setText(title);
        holder.date.setText(mData.get(position).getDate());
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        // Returns the company name, the same text shown as the row title, not the model itself.
        return mData.get(id).getCompanyName();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, date;
        ImageView remove, change;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
            remove = itemView.findViewById(R.id.delete);
            change = itemView.findViewById(R.id.change);
            // Both images share this holder as their listener, and onClick tells them apart by
            // identity.
            change.setOnClickListener(this);
            remove.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {//For setting the action
            // Only the change and delete images are registered, so any view other than remove maps
            // to action 1.
            int action = 1;
            if(view == remove){
                action = 0;
            }
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while an item is being
            // removed, and that value is passed through unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition(), action);
        }
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position, int action);
    }
}
