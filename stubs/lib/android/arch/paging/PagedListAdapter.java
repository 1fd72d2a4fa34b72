// Stand-in for android.arch.paging:runtime (not served by the registry): a RecyclerView adapter over
// a PagedList that asks the list for more pages as rows are bound.
package android.arch.paging;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

public abstract class PagedListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private PagedList<T> mList;
    private final PagedList.Callback mCallback = new PagedList.Callback() {
        @Override
        public void onInserted(int position, int count) {
            notifyItemRangeInserted(position, count);
        }
    };

    /**
     * This stub ignores the callback that the library uses to diff new lists.
     */
    protected PagedListAdapter(DiffUtil.ItemCallback<T> diffCallback) {
    }

    public void submitList(PagedList<T> pagedList) {
        if (mList != null) mList.removeCallback(mCallback);
        mList = pagedList;
        if (pagedList != null) pagedList.addCallback(mCallback);
        notifyDataSetChanged();
    }

    public PagedList<T> getCurrentList() {
        return mList;
    }

    protected T getItem(int position) {
        mList.loadAround(position);
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }
}
