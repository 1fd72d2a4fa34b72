package com.lannoren.appmakerstorenative

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity

/**
 * Hosts one screen that is started on its own, often for a result: the fragment class and its
 * arguments come in the intent.
 */
class HostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_host)
        // Runs only on a fresh start. After recreation the fragment manager restores the fragment
        // itself.
        if (savedInstanceState == null) {
            // The class needs a public no-argument constructor, and the arguments may be null. An
            // intent without the class name fails here.
            val fragment = Fragment.instantiate(this, intent.getStringExtra(EXTRA_FRAGMENT)!!, intent.getBundleExtra(EXTRA_ARGUMENTS))
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        }
    }

    companion object {
        private const val EXTRA_FRAGMENT = "extra_fragment"
        private const val EXTRA_ARGUMENTS = "extra_arguments"

        /**
         * The class travels as its name, for Fragment.instantiate in onCreate.
         */
        fun intent(context: Context, fragmentClass: Class<out Fragment>, arguments: Bundle? = null): Intent =
                Intent(context, HostActivity::class.java)
                        .putExtra(EXTRA_FRAGMENT, fragmentClass.name)
                        .putExtra(EXTRA_ARGUMENTS, arguments)

        /**
         * Starts the screen from a fragment, which gets its result under requestCode.
         */
        fun startForResult(fragment: Fragment, fragmentClass: Class<out Fragment>, requestCode: Int, arguments: Bundle? = null) {
            fragment.startActivityForResult(intent(fragment.requireContext(), fragmentClass, arguments), requestCode)
        }
    }
}
