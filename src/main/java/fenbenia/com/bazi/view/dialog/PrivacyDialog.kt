/*
 * Inflates a privacy layout, loads the given url into its WebView, sets the header title and wraps
 * the view in a cancelable full-screen AlertDialog whose close icon dismisses it through
 * DismissClickListener. All work happens in init, and the dialog is held only in a local.
 */
package fenbenia.com.bazi.view.dialog

import android.app.Activity
import android.content.Context
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import app.bazi.util.ColorUtils
import app.resource.ResourceIds
import fenbenia.com.bazi.R

class PrivacyDialog(context: Context, title: String, url: String) {

    init {
        // The context must be an Activity, or the cast throws ClassCastException.
        val view = (context as Activity).layoutInflater.inflate(R.layout.fragment_privacy, null)

        // The web view id comes from ResourceIds rather than from R.
        val webView = view.findViewById<WebView>(ResourceIds.webview)
        webView.loadUrl(url)

        val header: ConstraintLayout = view.findViewById(R.id.header)

        val textView: TextView = header.findViewById(R.id.title)
        val close: ImageView = header.findViewById(R.id.close)

        textView.setText(title)
        
        val builder = AlertDialog.Builder(context)

        builder.setView(view)
        builder.setCancelable(true)

        val dialog = builder.create()

        ColorUtils.setupFullScreenDialog(dialog)

        close.setOnClickListener(DismissClickListener(dialog))
    }
}
