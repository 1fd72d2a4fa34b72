// Stand-in for Realm (its library loads only on Android devices): the result of a query, run again
// after each transaction while it has change listeners, which are told of a change on the main thread.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Without a change listener the items never update here, unlike Realm's live results.
 */
public class RealmResults<E> extends AbstractList<E> {
    private final RealmQuery<E> mQuery;
    private List<E> mItems;
    private boolean mLoaded;
    private final List<RealmChangeListener<RealmResults<E>>> mListeners = new ArrayList<>();

    RealmResults(RealmQuery<E> query, List<E> items, boolean loaded) {
        mQuery = query;
        mItems = items;
        mLoaded = loaded;
    }

    @Override
    public E get(int index) {
        return mItems.get(index);
    }

    @Override
    public int size() {
        return mItems.size();
    }

    /**
     * Runs the query again; the listeners hear of it on the first load and when the result changed.
     */
    void reload() {
        List<E> items = mQuery.evaluate();
        if (mLoaded && items.equals(mItems)) return;
        mLoaded = true;
        mItems = items;
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(mListeners)) listener.onChange(this);
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        mListeners.add(listener);
        Realm.watch(this);
    }

    public void removeAllChangeListeners() {
        mListeners.clear();
        Realm.unwatch(this);
    }
}
