package com.lannoren.appmakerstorenative

import android.app.Application
import io.realm.Realm

/**
 * Sets up Realm; the network (SpiceManager) is set up on the first request.
 */
class AMSApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Set before anything else runs, so UserToken and other readers of app find it once
        // onCreate has started.
        app = this
        Realm.init(this)
    }

    companion object {
        lateinit var app: AMSApplication
            private set
    }
}
