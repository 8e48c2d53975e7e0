/*
 * Closes the given dialog when the view it is attached to is clicked.
 */
package fenbenia.com.bazi.view.settings

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * 關閉彈窗監聽器
 * 負責處理關閉按鈕點擊事件
 */
internal class DismissClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
