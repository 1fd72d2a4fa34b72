/*
 * Links a list of forms so that answering one form updates which forms show their video and
 * picture and which show a wrong-answer message. Each form gets a listener that rechecks using its
 * own list position. The constructor runs one check with position 0, so every form must already
 * have its view created.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor

import com.lannoren.appmakerstorenative.gadgets.form_editor.generator.BaseForm
import com.lannoren.appmakerstorenative.utils.log

class ShowVideoAndWrongAnswerController(val forms: List<BaseForm>) {

    init {
        for (form in forms) {
            form.addAnswerListener({ recheck(forms.indexOf(form)) })
        }
        recheck()
    }

    private fun recheck(including: Int = 0) {
        recheckVideoForms(including)
        recheckCorrectAnswers(including)
    }

    fun recheckVideoForms(including: Int = 0) {
        // Media stays visible up to the first form that is past `including` or not yet valid
        var check = true
        for (form in forms) {
            val index = forms.indexOf(form)
            log("${form.item.elementType}: index: $index, till: $including", "CHECKING_FORM")
            if (check) {
                form.showVideoAndPics(true)
            } else {
                form.showVideoAndPics(false)
            }
            // With four valid forms and including = 1, forms 0, 1 and 2 show media and form 3
            // hides it. If form 0 is invalid, only form 0 shows media.
            if (index > including || !form.isValid()) {
                check = false
            }
        }
    }

    fun recheckCorrectAnswers(including: Int = 0) {
        // Only forms whose item has at least one option flagged correct get a wrong-answer check.
        // A null option list counts as none, and the message appears when isCorrectAnswered()
        // returns false.
        for (form in forms) {
            var apply = false
            for (option in form.item.selectOptions ?: listOf()) {
                if (option.isIs_correct) {
                    apply = true
                }
            }
            if (apply) {
                if (form.isCorrectAnswered()) {
                    form.showWrong(false)
                } else {
                    form.showWrong(true)
                }
            }
        }
    }
}
