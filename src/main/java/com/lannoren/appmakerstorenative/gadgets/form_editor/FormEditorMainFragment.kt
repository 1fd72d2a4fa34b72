/*
 * Builds one form view per Realm form-editor item of the gadget, sorted by position, for the image
 * and select types only. Their values go out in one request as fields[<item id>] entries. Answers
 * of items marked keep-after-submit are written to the form_editor preferences under item_<id>
 * after a successful send, and are put back into those forms when the view is built. Image picking
 * goes out through ACTION_GET_CONTENT, and imageForm remembers which form asked so the returned
 * file path reaches it.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmFormEditorItem
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.jsonRequest
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.gadgets.form_editor.generator.BaseForm
import com.lannoren.appmakerstorenative.gadgets.form_editor.generator.ImageSelectForm
import com.lannoren.appmakerstorenative.gadgets.form_editor.generator.SelectForm
import com.lannoren.appmakerstorenative.utils.Toaster
import kotlinx.android.synthetic.main.fragment_gadget_formeditor_main.*
import java.io.File

/**
 * The form-editor gadget: one form per item of the gadget (by position), sent as one result.
 * Answers of items kept after submit come back when the screen opens again.
 */
class FormEditorMainFragment : BaseRealmGadgetFragment() {
    private var forms: List<BaseForm> = emptyList()
    private var imageForm: ImageSelectForm? = null
    /**
     * Private preferences read anew on each use; the keys come from key() as item_<id>.
     */
    private val keptAnswers get() = requireContext().getSharedPreferences("form_editor", Context.MODE_PRIVATE)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_gadget_formeditor_main, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRootSubgadgets()
        setDefaultTitle()
        val items = realm.where(RealmFormEditorItem::class.java).equalTo("gadgetId", gadgetId).sort("position").findAll()
        // Items of any other element type get no form and are left out of the send.
        forms = items.mapNotNull { item ->
            when (item.elementType) {
                "image" -> ImageSelectForm(item, requireContext()) { chooseImage(it) }
                "select" -> SelectForm(item, requireContext())
                else -> null
            }
        }
        for (form in forms) {
            form.createView(llForms)
            llForms.addView(form.rootView)
            // Only forms of kept items look up a saved answer; when none is saved the form stays
            // as created.
            if (form.item.isKeepAfterSubmit) keptAnswers.getString(key(form), null)?.let { form.restoreValue(it) }
        }
        ShowVideoAndWrongAnswerController(forms)
        btnSend.setOnClickListener { send() }
    }

    private fun key(form: BaseForm) = "item_${form.item.id}"

    private fun chooseImage(form: ImageSelectForm) {
        imageForm = form
        // imageForm must be set before the picker opens, because onActivityResult only gets the
        // URI back.
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick or a result with no data leaves every form unchanged.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK && uri != null) {
            // A file URI is used as it is; any other URI is copied into a new cache file named
            // with the current milliseconds, e.g. form_image_1700000000000, and that copy's path
            // is passed on.
            val path = if (uri.scheme == "file") uri.path!! else File(requireContext().cacheDir, "form_image_${System.currentTimeMillis()}").also { file ->
                requireContext().contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            }.path
            // Goes to the form that opened the picker; nothing happens when no form is remembered,
            // as in a new fragment instance.
            imageForm?.loadImage(path)
        }
    }

    private fun send() {
        // Only mandatory forms are checked; optional ones are sent whatever isValid says.
        if (forms.any { it.item.isMandatory && !it.isValid() }) {
            Toaster.showShort(activity, R.string.formeditor_fill_mandatory)
            return
        }
        val fields = HashMap<String, String>()
        // Each form writes its own entries into the map under a key such as fields[42] for item
        // 42.
        for (form in forms) form.fillRequestField("fields[${form.item.id}]", fields)
        // Disabled so a second tap cannot send again before the request finishes.
        btnSend.isEnabled = false
        getSpiceManager().execute(jsonRequest { service.formEditorSendRequest(gadgetId, fields) }, object : BaseErrorRequestListener<Void>(activity) {
            override fun onRequestFinished(success: Boolean) {
                btnSend.isEnabled = true
            }

            override fun onRequestSuccess(result: Void?) {
                super.onRequestSuccess(result)
                val editor = keptAnswers.edit()
                // Kept answers are saved only after a successful send, so a failed send leaves the
                // previous ones.
                for (form in forms) if (form.item.isKeepAfterSubmit) editor.putString(key(form), form.valueToSave)
                editor.apply()
                Toaster.showShort(activity, R.string.formeditor_sent)
            }
        })
    }

    companion object {
        /**
         * The request code that onActivityResult matches for the image picker.
         */
        private const val REQUEST_IMAGE = 31
    }
}
