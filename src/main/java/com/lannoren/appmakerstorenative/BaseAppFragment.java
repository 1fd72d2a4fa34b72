/*
 * Base for screens that run requests and use Realm: each instance owns one SpiceManager and opens
 * the default Realm on first use, then reuses it. The static showProgress and showError are shared
 * with BaseDialogFragment, so dialogs toggle the same views and toast errors the same way.
 */
package com.lannoren.appmakerstorenative;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lannoren.appmakerstorenative.data.network.SpiceManager;

import io.realm.Realm;

/**
 * A screen with its own request manager, whose answers stop when it is destroyed, and a progress
 * view (android:id/progress) and empty view (android:id/empty) where its layout has them.
 */
public class BaseAppFragment extends Fragment {
    private final SpiceManager mSpiceManager = new SpiceManager();
    private Realm mRealm;

    public SpiceManager getSpiceManager() {
        return mSpiceManager;
    }

    public Realm getRealm() {
        if (mRealm == null) mRealm = Realm.getDefaultInstance();
        return mRealm;
    }

    public void startProgress() {
        showProgress(getView(), true, false);
    }

    /**
     * stopProgress(true) hides the progress view and shows the empty view; stopProgress(false)
     * hides both.
     */
    public void stopProgress(boolean showEmpty) {
        showProgress(getView(), false, showEmpty);
    }

    static void showProgress(View root, boolean progress, boolean empty) {
        // Before onCreateView or after onDestroyView there is no view, so nothing changes.
        if (root == null) return;
        View progressView = root.findViewById(android.R.id.progress);
        if (progressView != null) progressView.setVisibility(progress ? View.VISIBLE : View.GONE);
        View emptyView = root.findViewById(android.R.id.empty);
        if (emptyView != null) emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    public void showError(Throwable throwable) {
        showError(getActivity(), throwable);
    }

    static void showError(android.content.Context context, Throwable throwable) {
        // A detached fragment has no activity, so nothing is shown; a blank message falls back to
        // error_unknown.
        if (context == null) return;
        String message = throwable.getMessage();
        if (TextUtils.isEmpty(message)) message = context.getString(R.string.error_unknown);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        // Answers still queued on the main thread are dropped from here on.
        mSpiceManager.shouldStop();
        super.onDestroy();
    }
}
