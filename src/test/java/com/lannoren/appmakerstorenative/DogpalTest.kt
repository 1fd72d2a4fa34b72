/*
 * Tests the dog-pals gadget's tabs by reading the strings its list view shows. Given null, openTab
 * signs in as anna and opens the gadget from the main screen; given an id, it switches the bottom
 * bar to that menu item. Either way, rows waits for the tab to finish loading and then reads the
 * list. Every test except the first calls openTab(null) first, so the gadget screen is open before
 * the bottom bar is used.
 */
package com.lannoren.appmakerstorenative

import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.ListView
import com.lannoren.appmakerstorenative.gadgets.dogpal.NewsfeedFeedFragment
import com.lannoren.appmakerstorenative.gadgets.dogpal.NewsfeedFollowingFragment
import org.junit.Assert.assertEquals
import org.junit.Test

class DogpalTest : AppTestBase() {
    private fun openTab(item: Int?): List<String> {
        if (item == null) {
            signInAs("anna", "secret1")
            click("Dog pals")
        } else {
            view<BottomNavigationView>(R.id.bottomBar).selectedItemId = item
        }
        return rows()
    }

    private fun rows(): List<String> {
        // Either fragment class is accepted because the tabs use one or the other. A tab counts as
        // loaded once its own progress view is GONE, so the list is read only after loading ends.
        waitFor { fragments().any { (it is NewsfeedFeedFragment || it is NewsfeedFollowingFragment) && it.view?.findViewById<View>(android.R.id.progress)?.visibility == View.GONE } }
        val list = view<ListView>(R.id.listView)
        // Each item is cast to String, so an adapter holding any other item type fails here with
        // ClassCastException.
        return (0 until list.count).map { list.getItemAtPosition(it) as String }
    }

    @Test
    fun homeListsAllPostsNewestFirst() {
        assertEquals(listOf("Anna: New collar!", "Ben: Who walks on Sunday?", "Anna: Rex loves the park"), openTab(null))
    }

    @Test
    fun myPostsListsOnlyTheSignedInMembersPosts() {
        openTab(null)
        assertEquals(listOf("Anna: New collar!", "Anna: Rex loves the park"), openTab(R.id.menu_item_my_posts))
    }

    @Test
    fun followersListsWhoFollowsTheSignedInMember() {
        openTab(null)
        assertEquals(listOf("Ben", "Carla"), openTab(R.id.menu_item_followers))
    }

    @Test
    fun searchListsMembersAndNarrowsThemByName() {
        openTab(null)
        assertEquals(listOf("Anna", "Ben", "Carla"), openTab(R.id.menu_item_search))
        // The expectations imply that matching ignores case: lowercase "car" is expected to keep
        // Carla.
        view<SearchView>(R.id.searchView).setQuery("car", true)
        assertEquals(listOf("Carla"), rows())
        view<SearchView>(R.id.searchView).setQuery("nobody", true)
        assertEquals(emptyList<String>(), rows())
        assertEquals(View.VISIBLE, view<View>(android.R.id.empty).visibility)
    }
}
