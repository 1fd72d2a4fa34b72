/*
 * Dialog counterpart of BaseAppFragment: it owns its own SpiceManager and reuses BaseAppFragment's
 * static progress and error helpers.
 */
package com.lannoren.appmakerstorenative;

import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.lannoren.appmakerstorenative.data.network.SpiceManager;

/**
 * A dialog with its own request manager, whose answers stop when it is destroyed.
 */
public class BaseDialogFragment extends DialogFragment {
    private final SpiceManager mSpiceManager = new SpiceManager();

    public SpiceManager getSpiceManager() {
        return mSpiceManager;
    }

    /**
     * The view from onCreateView; its subclasses read it only while it exists.
     */
    @NonNull
    @Override
    public View getView() {
        return super.getView();
    }

    @NonNull
    public final View requireView() {
        View view = super.getView();
        // The null check makes requireView fail at once where super.getView() would hand back
        // null.
        if (view == null) throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        return view;
    }

    public void startProgress() {
        // Reads super.getView(), which is null before the view exists; showProgress then does
        // nothing.
        BaseAppFragment.showProgress(super.getView(), true, false);
    }

    public void stopProgress() {
        // Unlike the fragment version, this always hides the empty view as well.
        BaseAppFragment.showProgress(super.getView(), false, false);
    }

    public void showError(Throwable throwable) {
        BaseAppFragment.showError(getActivity(), throwable);
    }

    @Override
    public void onDestroy() {
        // Set before super, so any answer posted later finds the manager stopped.
        mSpiceManager.shouldStop();
        super.onDestroy();
    }
}
