// The start on this machine, where Robolectric stands in for the Android device: starts the REST
// server stand-in, then MainActivity against it, and prints the texts that its screen shows.
package com.lannoren.appmakerstorenative

import org.junit.Test

class AppStart : AppTestBase() {
    @Test
    fun start() {
        startMain()
        println("Main screen of ${activity.title}:")
        texts(activity.window.decorView).forEach { println("  $it") }
    }
}
