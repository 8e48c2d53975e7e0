package fenbenia.com.bazi.view.dialog

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Dismisses the given dialog when any view it is set on is clicked.
 */
internal class DismissClickListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
