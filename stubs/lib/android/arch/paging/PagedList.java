// Stand-in for android.arch.paging:runtime (not served by the registry): a list that holds the pages
// loaded so far and loads the next page in the background when an item near its end is read.
package android.arch.paging;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class PagedList<T> extends AbstractList<T> {
    public interface PageLoader<T> {
        List<T> loadPage(int page, int perPage) throws Exception;
    }

    public interface Callback {
        void onInserted(int position, int count);
    }

    private final PageLoader<T> mLoader;
    private final int mPageSize;
    private final Executor mFetchExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<T> mItems = new ArrayList<>();
    private final List<Callback> mCallbacks = new ArrayList<>();
    private int mNextPage = 1;
    private boolean mLoading;
    private boolean mEnded;

    /**
     * Loads the first page (page 1) on the calling thread.
     */
    public PagedList(PageLoader<T> loader, int pageSize, Executor fetchExecutor) throws Exception {
        mLoader = loader;
        mPageSize = pageSize;
        mFetchExecutor = fetchExecutor;
        append(loader.loadPage(mNextPage++, pageSize));
    }

    private void append(List<T> page) {
        mItems.addAll(page);
        mEnded = page.size() < mPageSize;
    }

    @Override
    public T get(int index) {
        return mItems.get(index);
    }

    @Override
    public int size() {
        return mItems.size();
    }

    public void loadAround(int index) {
        // Loading starts once the index is within half a page of the end; for example, with a page
        // size of 20 and 40 items loaded it starts at index 29. The library instead uses the
        // prefetch distance of PagedList.Config, which defaults to the page size.
        if (mEnded || mLoading || index < mItems.size() - mPageSize / 2 - 1) return;
        mLoading = true;
        final int page = mNextPage++;
        mFetchExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<T> items;
                try {
                    items = mLoader.loadPage(page, mPageSize);
                } catch (Exception e) {
                    items = null;
                }
                final List<T> loaded = items;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoading = false;
                        if (loaded == null) {
                            mNextPage--;
                            return;
                        }
                        int position = mItems.size();
                        append(loaded);
                        for (Callback callback : new ArrayList<>(mCallbacks)) callback.onInserted(position, loaded.size());
                    }
                });
            }
        });
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }
}
