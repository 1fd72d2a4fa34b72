/*
 * Runs BaseRetrofitRequest work on a shared thread pool and posts each listener call back to the
 * main thread. All managers share one lazily built Retrofit service, whose interceptor adds the
 * user's token, and one Gson. Each manager only decides whether its own answers still get
 * delivered.
 */
package com.lannoren.appmakerstorenative.data.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser;
import com.lannoren.appmakerstorenative.data.user_realm.UserToken;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Runs requests off the main thread and answers their listeners on it, until shouldStop().
 * The system property "lannoren.api.url" points the REST service at another server than BASE_URL.
 */
public class SpiceManager {
    /**
     * Also serves as the Retrofit converter, so every REST body maps snake_case keys to camelCase
     * fields and RealmUser goes through RealmUserDeserializer.
     */
    public static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(RealmUser.class, new RealmUserDeserializer())
            .create();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static LannorenApi sService;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mStopped;

    public static synchronized LannorenApi getService() {
        if (sService == null) {
            // Built once under the class lock; the endpoint property is read only here, so setting
            // it after the first request has no effect.
            sService = new RestAdapter.Builder()
                    .setEndpoint(System.getProperty("lannoren.api.url", LannorenApi.Companion.getBASE_URL()))
                    .setConverter(new GsonConverter(GSON))
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            // Read for each request, so signing in or out changes the header
                            // without rebuilding the service; a token "abc" is sent as "Token
                            // abc".
                            String token = UserToken.getToken();
                            if (token != null) request.addHeader("Authorization", "Token " + token);
                        }
                    })
                    .build()
                    .create(LannorenApi.class);
        }
        return sService;
    }

    public <T> void execute(final BaseRetrofitRequest<T> request, final RequestListener<? super T> listener) {
        // The service must be set before the work runs, since loadDataFromNetwork reads it.
        request.setService(getService());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = request.loadDataFromNetwork();
                    answer(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestSuccess(result);
                        }
                    });
                } catch (final Throwable throwable) {
                    // Errors as well as exceptions land here, so the listener hears of every
                    // failure.
                    answer(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestFailure(throwable);
                        }
                    });
                }
            }
        });
    }

    private void answer(final Runnable runnable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs on the main thread, so an answer queued before
                // shouldStop is still dropped.
                if (!mStopped) runnable.run();
            }
        });
    }

    public void shouldStop() {
        mStopped = true;
    }
}
