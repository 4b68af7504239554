/*
 * Binds a list of background items to RecyclerView rows, each showing an item's title and icon. A
 * tap on a row reports that row's item to the listener. The list is held by reference, so edits to
 * it, such as changes to BGData.bgItems, reach the rows once the adapter is told of them.
 */
package com.bribevio.snapcoder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribevio.snapcoder.fragments.BGSwapMenu;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link com.bribevio.snapcoder.BGData.BGItem} and makes a call to the
 * specified {@link com.bribevio.snapcoder.fragments.BGSwapMenu.OnBGListInteractionListener}.
 */
public class BGSwapViewAdapter extends RecyclerView.Adapter<BGSwapViewAdapter.ViewHolder> {

    private final List<BGData.BGItem> mValues;
    private final BGSwapMenu.OnBGListInteractionListener mListener;

    public BGSwapViewAdapter(List<BGData.BGItem> items, BGSwapMenu.OnBGListInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets its layout params, and attachToRoot is false
        // because the RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bg_swap_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The click handler reads holder.mItem when the tap happens. A recycled holder bound to
        // another position therefore reports its new item, not the one from its first bind.
        holder.mItem = mValues.get(position);
        holder.mContentView.setText(mValues.get(position).title);
        holder.mIconView.setImageResource(mValues.get(position).iconID);

        // A new listener is set on every bind, replacing the one from the holder's previous
        // position.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps are ignored.
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onBGListInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mContentView;
        final ImageView mIconView;
        BGData.BGItem mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            // The child views are looked up once per holder, so binding does not search the layout
            // again.
            mContentView = (TextView) view.findViewById(R.id.title);
            mIconView = (ImageView) view.findViewById(R.id.icon);
            // Lets the ImageView resize its bounds to keep the icon's aspect ratio.
            mIconView.setAdjustViewBounds(true);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
