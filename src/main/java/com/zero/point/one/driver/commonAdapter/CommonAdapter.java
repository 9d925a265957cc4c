/*
 * Binds a list to a RecyclerView through one item layout. onCreateViewHolder inflates that layout
 * for every cell. onBindViewHolder hands each cell's holder and item to the subclass's convert,
 * then wires click and long-click to the shared listener. setList swaps the backing list and
 * redraws all cells.
 */
package com.zero.point.one.driver.commonAdapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerView adapter over one item layout. Subclasses may count extra cells past the list
 * (a "more" or "add" cell); such a cell is bound with a null item.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    protected Context mContext;
    protected List<T> mData;
    private final int mLayoutResId;
    private OnItemClickListener mOnItemClickListener;

    public CommonAdapter(Context context, List<T> data, @LayoutRes int layoutResId) {
        mContext = context;
        mData = data;
        mLayoutResId = layoutResId;
    }

    /**
     * Fills one cell; item is null for cells past the end of the list, so implementations must
     * check it.
     */
    public abstract void convert(CommonViewHolder holder, T item);

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommonViewHolder(LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(final CommonViewHolder holder, int position) {
        convert(holder, mData != null && position < mData.size() ? mData.get(position) : null);
        // The position is read at click time, not captured at bind, so a cell moved by later
        // inserts or removals reports where it is now; NO_POSITION, seen during a removal, is
        // ignored.
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (mOnItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(v, adapterPosition);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            // Returning false without a listener leaves the long press unconsumed.
            if (mOnItemClickListener == null || adapterPosition == RecyclerView.NO_POSITION) {
                return false;
            }
            mOnItemClickListener.onItemLongClick(v, adapterPosition);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * The list is kept by reference, so later changes to it show only after a notify call.
     */
    public void setList(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
