/*
 * Shows a paged list of notification templates for the current gadget and lets the user add,
 * remove and send them. onCreate builds the view model and the adapter once, and the view model's
 * two LiveData streams then drive the adapter contents and the progress indicator. A removal, or a
 * dialog result carrying a template with a nonzero id, clears the list and asks the view model to
 * reload. Tapping a template, or a dialog result with id 0, turns the template into message text
 * and opens the send screen. The options menu opens the logs screen for the same gadget.
 */
package com.lannoren.appmakerstorenative.gadgets.notificator

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.arch.paging.PagedList
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.base.ViewModelResult
import com.lannoren.appmakerstorenative.base.ViewModelStatus
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.gadgets.notificator.model.NotificatorTemplate

class NotificatorMainFragment : BaseRealmGadgetFragment() {

    private lateinit var mAdapter: NotificatorTemplateAdapter
    private lateinit var mViewModel: NotificatorViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        // Both are created here rather than in onViewCreated, so the observers and the adapter
        // outlive view recreation; onViewCreated only attaches mAdapter to the new RecyclerView.
        initViewModel()
        initAdapter()
    }

    private fun initAdapter() {
        val adapter = NotificatorTemplateAdapter(requireContext())
        adapter.setRemoveUnit { mViewModel.removeTemplate(it.id) }
        adapter.setItemClickUnit { sendTemplate(getMessageFromTemplate(it)) }
        mAdapter = adapter
    }

    private fun initViewModel() {
        // The factory receives the gadget id, so the view model, scoped to this fragment, serves
        // only this gadget's templates.
        val viewModel = ViewModelProviders.of(this, NotificatorViewModel.Factory(requireActivity().application, getGadgetId()))
                .get(NotificatorViewModel::class.java)
        mViewModel = viewModel
        // Null emissions are ignored by both observers.
        viewModel.getTemplateListLiveData().observe(this, Observer { if (it != null) processResults(it) })
        viewModel.getRemoveTemplateLiveData().observe(this, Observer { if (it != null) processRemovalResults(it) })
    }

    private fun processRemovalResults(viewModelResult: ViewModelResult<Boolean>) {
        // EMPTY_DATA is not handled for removals, because the reload that follows a success
        // reports it through processResults.
        @Suppress("NON_EXHAUSTIVE_WHEN")
        when (viewModelResult.status) {
            ViewModelStatus.SUCCESS -> {
                // Progress is not stopped here; the reload's SUCCESS, FAIL or EMPTY_DATA result in
                // processResults stops it.
                mAdapter.submitList(null)
                mViewModel.reloadTemplates()
            }
            ViewModelStatus.PROGRESS -> {
                startProgress()
            }
            ViewModelStatus.FAIL -> {
                stopProgress(false)

                val throwable = viewModelResult.throwable
                if (throwable != null) {
                    showError(throwable)
                }
            }
        }
    }

    private fun processResults(viewModelResult: ViewModelResult<PagedList<NotificatorTemplate>>) {
        // Statuses other than the four listed are ignored.
        @Suppress("NON_EXHAUSTIVE_WHEN")
        when (viewModelResult.status) {
            ViewModelStatus.SUCCESS -> {
                stopProgress(false)
                mAdapter.submitList(viewModelResult.result)
            }
            ViewModelStatus.PROGRESS -> {
                startProgress()
            }
            ViewModelStatus.FAIL -> {
                stopProgress(false)

                val throwable = viewModelResult.throwable
                if (throwable != null) {
                    showError(throwable)
                }
            }
            // The list is cleared so that no stale rows remain, and this is the only branch that
            // passes true to stopProgress.
            ViewModelStatus.EMPTY_DATA -> {
                mAdapter.submitList(null)
                stopProgress(true)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_gadget_notificator_main, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This text appears in the layout's standard empty view when there are no templates.
        view.findViewById<TextView>(android.R.id.empty).text = getString(R.string.notificator_gadget_empty_templates_text)

        initRootSubgadgets()
        setDefaultTitle()

        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireContext())
        // The adapter built in onCreate is reused, so its current list survives view recreation.
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        view.findViewById<FloatingActionButton>(R.id.fabAdd).setOnClickListener { openAddTemplateFragment() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results other than the template dialog's are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == NotificatorTemplateDialogFragment.REQUEST_CODE) {
            val notificatorTemplate = data?.getParcelableExtra<NotificatorTemplate>(NotificatorTemplateDialogFragment.ARG_TEMPLATE)
            if (notificatorTemplate != null) {
                // A template with id 0 is sent straight away without a reload. Any other id clears
                // the list and reloads it so that the returned template shows up.
                if (notificatorTemplate.id == 0L) {
                    sendTemplate(getMessageFromTemplate(notificatorTemplate))
                } else {
                    mAdapter.submitList(null)
                    mViewModel.reloadTemplates()
                }
            }
        }
    }

    /**
     * The message is the template text, followed on its own line by the template's url or, without
     * one, by the signed-in user's referral link if there is one; a null text becomes the string
     * "null" through the template literal.
     */
    private fun getMessageFromTemplate(notificatorTemplate: NotificatorTemplate): String = if (!TextUtils.isEmpty(notificatorTemplate.url)) {
        "${notificatorTemplate.text}\n${notificatorTemplate.url}"
    } else {
        val refLink = RealmUser.getUser()?.refLink
        if (refLink.isNullOrEmpty()) "${notificatorTemplate.text}" else "${notificatorTemplate.text}\n$refLink"
    }

    private fun sendTemplate(template: String?) {
        // The shown callers always pass the non-null result of getMessageFromTemplate, so a null
        // only stops the send screen from opening.
        if (template != null) {
            NotificatorSendTemplateFragment.show(requireContext(), template, getGadgetId())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater?.inflate(R.menu.notificator_main_menu, menu)
    }

    /**
     * Only the logs item is handled here, and any other item falls through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean = when (item?.itemId) {
        R.id.menu_item_logs -> {
            NotificatorLogsFragment.show(requireContext(), getGadgetId())
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun openAddTemplateFragment() {
        // This fragment is passed to the dialog, and onActivityResult takes its result by
        // REQUEST_CODE. The !! throws if the fragment is detached, and the FAB that calls this
        // only exists while the view does.
        NotificatorTemplateDialogFragment.show(this, fragmentManager!!, getGadgetId())
    }
}
