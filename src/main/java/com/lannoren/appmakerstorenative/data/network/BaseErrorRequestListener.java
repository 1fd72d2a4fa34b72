/*
 * Default listener for screens: failures become a toast in the given activity, and every answer,
 * success or failure, ends in one onRequestFinished(boolean) call that subclasses override.
 */
package com.lannoren.appmakerstorenative.data.network;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.utils.Toaster;

/**
 * Shows the server's error, or that there is no network, and reports when the request finished.
 */
public class BaseErrorRequestListener<T> extends ErrorRequestListener<T> {
    private final Activity mActivity;

    public BaseErrorRequestListener(Activity activity) {
        mActivity = activity;
    }

    public void onRequestFinished(boolean success) {
    }

    @Override
    public void onRequestSuccess(T result) {
        // Subclasses that override onRequestSuccess must call super to keep this hook firing.
        onRequestFinished(true);
    }

    @Override
    public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
        // A null activity skips the toast but still reports the request as finished.
        if (mActivity != null) {
            String message = errorResponse.getError();
            // ErrorRequestListener never passes a null errorResponse, but its text may be blank.
            if (TextUtils.isEmpty(message)) {
                Toaster.showShort(mActivity, R.string.error_unknown);
            } else {
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            }
        }
        onRequestFinished(false);
    }

    @Override
    public void onNoNetwork() {
        Toaster.showShort(mActivity, R.string.no_network);
        onRequestFinished(false);
    }
}
