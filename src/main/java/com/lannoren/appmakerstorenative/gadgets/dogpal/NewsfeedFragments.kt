/*
 * Shares one list screen among the dog-pal feed and member views. The base fragment runs the
 * subclass's load inside jsonRequest, maps each item through text into a plain ArrayAdapter, and
 * shows the empty view when nothing came back. Every load asks for page 1 with PER_PAGE items, so
 * at most the first 20 entries appear. The feed fragment picks own or all posts from an argument;
 * the following fragment lists followings, or all members with a search box whose submit reloads
 * with the query.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal

import android.os.Bundle
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.SpiceManager
import com.lannoren.appmakerstorenative.data.network.request.jsonRequest
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.gadgets.dogpal.model.NewsfeedItem
import com.lannoren.appmakerstorenative.gadgets.dogpal.model.NewsfeedMember

/**
 * A list of the dog-pal gadget: the first page of what load() asks the server for.
 */
abstract class NewsfeedListFragment<T> : BaseRealmGadgetFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The empty view is set before the first load, so an empty answer shows it.
        view.findViewById<ListView>(R.id.listView).emptyView = view.findViewById(android.R.id.empty)
        reload(null)
    }

    /**
     * Each call replaces the whole adapter; null means no query.
     */
    fun reload(query: String?) {
        startProgress()
        getSpiceManager().execute(jsonRequest { load(query) }, object : BaseErrorRequestListener<List<T>>(activity) {
            override fun onRequestSuccess(result: List<T>?) {
                val items = result ?: emptyList()
                // view is null-checked because the answer can arrive after the view is gone.
                view?.findViewById<ListView>(R.id.listView)?.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, items.map { text(it) })
                // A null result counts as empty.
                stopProgress(items.isEmpty())
            }

            override fun onRequestFinished(success: Boolean) = stopProgress(false)
        })
    }

    abstract fun load(query: String?): List<T>

    abstract fun text(item: T): String

    companion object {
        /**
         * Page size of every load; both subclasses ask for page 1.
         */
        const val PER_PAGE = 20
    }
}

/**
 * The posts of all members, or only the signed-in member's.
 */
class NewsfeedFeedFragment : NewsfeedListFragment<NewsfeedItem>() {
    /**
     * Needs the arguments from newInstance; a missing bundle throws.
     */
    private val isMyPosts get() = arguments!!.getBoolean(ARG_MY_POSTS)

    /**
     * The query is ignored here, so the feed always lists the first page.
     */
    override fun load(query: String?) = if (isMyPosts) {
        SpiceManager.getService().getMyNewsfeedItems(gadgetId, 1, PER_PAGE)
    } else {
        SpiceManager.getService().getNewsfeedItems(gadgetId, 1, PER_PAGE)
    }

    override fun text(item: NewsfeedItem) = "${item.author?.name}: ${item.text}"

    companion object {
        private const val ARG_MY_POSTS = "my_posts"

        fun newInstance(isMyPosts: Boolean, gadgetId: Long) = NewsfeedFeedFragment().apply {
            arguments = BaseRealmGadgetFragment.arguments(gadgetId).apply { putBoolean(ARG_MY_POSTS, isMyPosts) }
        }
    }
}

/**
 * The signed-in member's followers, or all members with a search by name.
 */
class NewsfeedFollowingFragment : NewsfeedListFragment<NewsfeedMember>() {
    private val isFollowers get() = arguments!!.getBoolean(ARG_FOLLOWERS)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the all-members list gets the search box.
        if (!isFollowers) {
            val searchView = view.findViewById<SearchView>(R.id.searchView)
            searchView.visibility = View.VISIBLE
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    // Submitting reloads page 1 with the query; returning true marks the submit as
                    // handled.
                    reload(query)
                    return true
                }

                // Typing alone never reloads.
                override fun onQueryTextChange(newText: String?) = false
            })
        }
    }

    override fun load(query: String?) = when {
        // In followers mode the query is ignored.
        isFollowers -> SpiceManager.getService().getAllFollowings(gadgetId, 1, PER_PAGE)
        // A null or empty query lists all members; any other text goes to searchMembers.
        query.isNullOrEmpty() -> SpiceManager.getService().getAllMembers(gadgetId, 1, PER_PAGE)
        else -> SpiceManager.getService().searchMembers(gadgetId, query, 1, PER_PAGE)
    }

    /**
     * Members without a name show as blank rows.
     */
    override fun text(item: NewsfeedMember) = item.name ?: ""

    companion object {
        private const val ARG_FOLLOWERS = "followers"

        fun newInstance(gadgetId: Long, isFollowers: Boolean) = NewsfeedFollowingFragment().apply {
            arguments = BaseRealmGadgetFragment.arguments(gadgetId).apply { putBoolean(ARG_FOLLOWERS, isFollowers) }
        }
    }
}
