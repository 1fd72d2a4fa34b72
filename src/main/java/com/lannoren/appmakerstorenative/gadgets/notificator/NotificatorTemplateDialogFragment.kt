/*
 * A dialog that collects one line of template text and passes a NotificatorTemplate back to the
 * fragment that opened it. show() stores the gadget id in the arguments and sets the caller as the
 * target fragment. onCreate reads that id before building the view model, because the view model's
 * factory needs it. Submit returns a locally built template at once. Save asks the view model to
 * create the template and waits for its live data, and a SUCCESS result then takes the same return
 * path through submitResult.
 */
package com.lannoren.appmakerstorenative.gadgets.notificator

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lannoren.appmakerstorenative.BaseDialogFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.base.ViewModelResult
import com.lannoren.appmakerstorenative.base.ViewModelStatus
import com.lannoren.appmakerstorenative.gadgets.notificator.model.NotificatorTemplate
import com.lannoren.appmakerstorenative.utils.KeyboardUtil
import com.lannoren.appmakerstorenative.utils.METMassValidator

import kotlinx.android.synthetic.main.fragment_gadget_notificator_template_dialog.view.*

class NotificatorTemplateDialogFragment : BaseDialogFragment() {

    companion object {
        /**
         * Used both as the target request code and as the code passed back to onActivityResult, so
         * the target can match the result.
         */
        const val REQUEST_CODE = 1

        const val ARG_TEMPLATE = "arg_template"
        private const val ARG_GADGET_ID = "gadget_id"

        fun show(target: Fragment, fm: FragmentManager, gadgetId: Long) {
            val dialog = NotificatorTemplateDialogFragment()
            dialog.arguments = Bundle().apply { putLong(ARG_GADGET_ID, gadgetId) }
            dialog.setTargetFragment(target, REQUEST_CODE)
            dialog.show(fm, "")
        }
    }

    // Holds 0 until extractArgs runs in onCreate.
    private var mGadgetId: Long = 0
    private lateinit var mViewModel: NotificatorViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initViewModel, since the factory takes mGadgetId.
        extractArgs()
        initViewModel()
    }

    private fun extractArgs() {
        // Throws if the dialog was created without an arguments bundle, as show() always supplies
        // one.
        mGadgetId = arguments!!.getLong(ARG_GADGET_ID)
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(
                this,
                NotificatorViewModel.Factory(requireActivity().application, mGadgetId)
        ).get(NotificatorViewModel::class.java)
        // The observer is tied to this fragment's lifecycle, and null values are ignored.
        mViewModel.getCreateTemplateLiveData().observe(this, Observer {
            it?.let {
                processResults(it)
            }
        })
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gadget_notificator_template_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        KeyboardUtil.show(this.view.etText)
        // The validator makes validate() fail on empty text, and both Submit and Save check it
        // before using the text.
        this.view.etText.addValidator(METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty)))

        this.view.btnSubmit.setOnClickListener {
            if (this.view.etText.validate()) {
                // Skips the view model, passing 0L in the first and last constructor arguments.
                submitResult(NotificatorTemplate(0L, this.view.etText.text.toString(), 0L))
            }
        }

        this.view.btnSave.setOnClickListener {
            if (this.view.etText.validate()) {
                mViewModel.createTemplate(this.view.etText.text.toString())
            }
        }

        this.view.btnCancel.setOnClickListener {
            KeyboardUtil.hide(this.view.etText)
            dismiss()
        }
    }

    private fun processResults(viewModelResult: ViewModelResult<NotificatorTemplate>) {
        when (viewModelResult.status) {
            ViewModelStatus.SUCCESS -> {
                stopProgress()
                // A SUCCESS result without a value throws here instead of returning a result.
                submitResult(viewModelResult.result ?: throw NullPointerException())
            }
            ViewModelStatus.PROGRESS -> {
                startProgress()
            }
            ViewModelStatus.EMPTY_DATA -> {
                stopProgress()
            }
            // On failure progress stops, so the user can submit or save again.
            ViewModelStatus.FAIL -> {
                stopProgress()
                viewModelResult.throwable?.let {
                    showError(it)
                }
            }
        }
    }

    override fun startProgress() {
        super.startProgress()
        // These overrides toggle only Submit, leaving Save and Cancel as they were.
        view.btnSubmit.isEnabled = false
    }

    override fun stopProgress() {
        super.stopProgress()
        view.btnSubmit.isEnabled = true
    }

    private fun submitResult(template: NotificatorTemplate) {
        KeyboardUtil.hide(view.etText)
        val result = Intent()
        result.putExtra(ARG_TEMPLATE, template)
        val target = targetFragment
        // With no target, the result is dropped, but the dialog still dismisses.
        if (target != null) {
            target.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, result)
        }
        dismiss()
    }

}
