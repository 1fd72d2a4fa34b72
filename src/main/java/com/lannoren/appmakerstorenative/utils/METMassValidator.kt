/*
 * Collects (field, validator) pairs and checks them all in one call, in the order they were added;
 * one field may have several validators. validate sets or clears each field's error and returns
 * true only when every field passed.
 */
package com.lannoren.appmakerstorenative.utils

import android.util.Patterns
import com.rengwuxian.materialedittext.MaterialEditText
import com.rengwuxian.materialedittext.validation.METValidator

/**
 * Validates several fields at once: each field shows the message of its first failing validator.
 */
class METMassValidator {
    private val validators = ArrayList<Pair<MaterialEditText, METValidator>>()

    fun add(editText: MaterialEditText, validator: METValidator) {
        validators.add(editText to validator)
    }

    fun validate(): Boolean {
        val failed = HashSet<MaterialEditText>()
        for ((editText, validator) in validators) {
            // A field that already failed keeps its first message. For example, Empty then Email
            // on an empty field shows only the Empty message.
            if (editText in failed) continue
            if (!validator.isValid(editText.text ?: "", editText.text.isNullOrEmpty())) {
                editText.error = validator.errorMessage
                failed.add(editText)
            }
        }
        // Clears errors left from an earlier call on fields that now pass.
        for ((editText, _) in validators) if (editText !in failed) editText.error = null
        return failed.isEmpty()
    }

    class EmptyValidator(message: String) : METValidator(message) {
        override fun isValid(text: CharSequence, isEmpty: Boolean) = text.isNotBlank()
    }

    class LengthValidator(message: String, private val minLength: Int) : METValidator(message) {
        override fun isValid(text: CharSequence, isEmpty: Boolean) = text.length >= minLength
    }

    class EmailValidator(message: String) : METValidator(message) {
        override fun isValid(text: CharSequence, isEmpty: Boolean) = Patterns.EMAIL_ADDRESS.matcher(text).matches()
    }
}
