/*
 * Image question form. Its button passes the form to the chooseImage callback, and loadImage or
 * restoreValue then store the chosen file path and display the image. fillRequestField turns that
 * file into a Base64 JPEG for the request. The form counts as valid whenever a non-empty path is
 * stored.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor.generator

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ImageView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmFormEditorItem
import com.lannoren.appmakerstorenative.utils.BitmapUtils
import com.lannoren.appmakerstorenative.utils.Glider

import java.io.ByteArrayOutputStream
import java.io.File

class ImageSelectForm(item: RealmFormEditorItem, context: Context, private val chooseImage: (ImageSelectForm) -> Unit) : BaseForm(item, context) {
    private var picturePath: String? = null

    private var ivPicture: ImageView? = null

    override fun init(rootView: View) {
        ivPicture = rootView.findViewById(R.id.imageView)
        rootView.findViewById<View>(R.id.button).setOnClickListener { chooseImage.invoke(this) }
    }

    override fun restoreValue(value: String) {
        // The path is kept even when the file is missing, so isValid() still returns true and
        // fillRequestField later reads that path.
        picturePath = value
        val localFile = File(value)
        if (localFile.exists()) {
            Glider.show(context, localFile, ivPicture)
        } else {
            Log.e(context.packageName, "Keep image file not find!")
        }
    }

    fun loadImage(picturePath: String) {
        // The path is stored before onAnswered fires, so the controller's recheck already sees
        // this form as valid.
        this.picturePath = picturePath
        onAnswered?.invoke()
        ivPicture?.let { iv -> Glider.show(context, File(picturePath), iv) }
    }

    override fun isValid(): Boolean {
        return !picturePath.isNullOrEmpty()
    }

    override val valueToSave: String?
        get() = picturePath

    override fun fillRequestField(fieldString: String, fields: MutableMap<String, String>) {
        val path = valueToSave
        if (path != null) {
            // A null result from the 512 by 512 resize leaves the field out of the map. Otherwise
            // the bitmap is compressed as JPEG at quality 90 and Base64-encoded with DEFAULT
            // flags, which insert line breaks.
            val result = BitmapUtils.resizeAndCrop(path, 512, 512)
            if (result != null) {
                val byteArrayOutputStream = ByteArrayOutputStream()
                result.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream)
                fields[fieldString] = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_gadget_formeditor_image
    }
}
