package com.lannoren.appmakerstorenative.data.network;

/**
 * A request that SpiceManager runs off the main thread, with the REST service set beforehand.
 */
public abstract class BaseRetrofitRequest<T> {
    private LannorenApi mService;

    public abstract T loadDataFromNetwork() throws Exception;

    public LannorenApi getService() {
        return mService;
    }

    /**
     * Set by SpiceManager.execute before loadDataFromNetwork runs, and null until then.
     */
    void setService(LannorenApi service) {
        mService = service;
    }
}
