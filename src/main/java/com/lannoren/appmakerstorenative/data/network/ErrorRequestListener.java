/*
 * Turns the raw throwable from SpiceManager into one of two callbacks: onNoNetwork for Retrofit
 * network failures, or onRequestFailure with a status code and an ErrorResponse that is never
 * null.
 */
package com.lannoren.appmakerstorenative.data.network;

import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;

import retrofit.RetrofitError;

/**
 * Splits a failure into the server's answer (its status and error body) and a missing network.
 */
public abstract class ErrorRequestListener<T> implements RequestListener<T> {

    @Override
    public void onRequestFailure(Throwable throwable) {
        if (throwable instanceof RetrofitError) {
            RetrofitError error = (RetrofitError) throwable;
            if (error.getKind() == RetrofitError.Kind.NETWORK) {
                onNoNetwork();
                return;
            }
            // When there is a response, for example with status 401, its body is read as
            // ErrorResponse; a body that fails to parse or yields null falls back to the Retrofit
            // message.
            if (error.getResponse() != null) {
                ErrorResponse errorResponse = null;
                try {
                    errorResponse = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
                } catch (RuntimeException e) {
                    // not a JSON error body
                }
                onRequestFailure(error.getResponse().getStatus(), errorResponse != null ? errorResponse : new ErrorResponse(error.getMessage(), null));
                return;
            }
        }
        // Any other throwable, such as one raised inside loadDataFromNetwork, reports status 0
        // with its own message.
        onRequestFailure(0, new ErrorResponse(throwable.getMessage(), null));
    }

    public abstract void onRequestFailure(int statusCode, ErrorResponse errorResponse);

    public abstract void onNoNetwork();
}
