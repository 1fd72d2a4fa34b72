/*
 * Hosts a bottom navigation bar whose tabs swap child fragments for this gadget into one
 * container. Home and my posts both show NewsfeedFeedFragment, with a my-posts flag, while
 * followers and search both show NewsfeedFollowingFragment, with a followers flag. On first
 * creation the fragment selects the home tab, which runs the listener and opens the home feed.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment

import kotlinx.android.synthetic.main.fragment_gadget_newsfeed_main.*

class DogpalMainFragment : BaseRealmGadgetFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_newsfeed_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRootSubgadgets()
        setDefaultTitle()

        // Returning true marks the tapped item as selected; an id with no match leaves fragment
        // null and returns false, so the selection stays as it was.
        bottomBar.setOnNavigationItemSelectedListener {
            var fragment: BaseRealmGadgetFragment? = null
            when (it.itemId) {
                R.id.menu_item_home -> fragment = NewsfeedFeedFragment.newInstance(false, gadgetId)
                R.id.menu_item_my_posts -> fragment = NewsfeedFeedFragment.newInstance(true, gadgetId)
                R.id.menu_item_followers, R.id.menu_item_search -> fragment =
                        NewsfeedFollowingFragment.newInstance(gadgetId, it.itemId == R.id.menu_item_followers)
            }

            if (fragment != null) {
                openChildFragment(fragment)
                return@setOnNavigationItemSelectedListener true
            }

            return@setOnNavigationItemSelectedListener false
        }
        // Runs only on a fresh start; after recreation the child fragment manager restores the
        // child that was open, and selecting home here would replace it.
        if (savedInstanceState == null) {
            bottomBar.selectedItemId = R.id.menu_item_home
        }
    }

    // Replaces without adding to the back stack, so pressing back does not step through earlier
    // tabs.
    private fun openChildFragment(fragmentToOpen: Fragment) {
        childFragmentManager
                .beginTransaction()
                .replace(R.id.flContainer, fragmentToOpen)
                .commit()
    }
}
