/*
 * Reports which client build is running by comparing BuildConfig.APP_ID with fixed ids, recomputed
 * on each read.
 */
package com.lannoren.appmakerstorenative.utils

import com.lannoren.appmakerstorenative.BuildConfig

object CustomAppVerifier {

    val isWeGou: Boolean
        get() = (BuildConfig.APP_ID == "com.example.appclientone")

    val isSushiPanda: Boolean
        get() = (BuildConfig.APP_ID == "com.example.appclienttwo")
}
