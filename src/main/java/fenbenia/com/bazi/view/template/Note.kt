/*
 * Holds a note's text, hint and title; only text changes afterward.
 */
package fenbenia.com.bazi.view.template

data class Note(private var text: String? = null, val hint: String? = null, val title: String? = "") {
    fun setText(value: String?) {
        text = value
    }
}
