// Stand-in for BGABaseAdapter (cn.bingoogolapple.baseadapter): a RecyclerView adapter that binds each model
// through fillData, with header views in a wrapping adapter.
package cn.bingoogolapple.baseadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BGARecyclerViewAdapter<M> extends RecyclerView.Adapter<BGARecyclerViewAdapter.ViewHolder> {

    public interface OnRVItemClickListener {
        /** position is the model's index in the data, headers not counted. */
        void onRVItemClick(ViewGroup parent, View itemView, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final BGAViewHolderHelper helper;

        ViewHolder(View itemView) {
            super(itemView);
            helper = new BGAViewHolderHelper(itemView);
        }
    }

    protected final RecyclerView recyclerView;
    private final int itemLayoutId;
    private List<M> data = new ArrayList<>();
    private OnRVItemClickListener onRVItemClickListener;
    private BGAHeaderAndFooterAdapter headerAndFooterAdapter;

    public BGARecyclerViewAdapter(RecyclerView recyclerView, int itemLayoutId) {
        this.recyclerView = recyclerView;
        this.itemLayoutId = itemLayoutId;
    }

    protected abstract void fillData(BGAViewHolderHelper helper, int position, M model);

    public void setData(List<M> data) {
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public M getItem(int position) {
        return data.get(position);
    }

    public void setOnRVItemClickListener(OnRVItemClickListener listener) {
        onRVItemClickListener = listener;
    }

    public void addHeaderView(View headerView) {
        getHeaderAndFooterAdapter().addHeaderView(headerView);
    }

    /** The adapter to give the RecyclerView: the header views, then this adapter's items. */
    public BGAHeaderAndFooterAdapter getHeaderAndFooterAdapter() {
        if (headerAndFooterAdapter == null) {
            headerAndFooterAdapter = new BGAHeaderAndFooterAdapter(this);
        }
        return headerAndFooterAdapter;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false));
        holder.itemView.setOnClickListener(v -> {
            int headers = headerAndFooterAdapter == null ? 0 : headerAndFooterAdapter.getHeadersCount();
            int position = holder.getAdapterPosition() - headers;
            if (onRVItemClickListener != null && position >= 0) {
                onRVItemClickListener.onRVItemClick(recyclerView, v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        fillData(holder.helper, position, getItem(position));
    }
}
