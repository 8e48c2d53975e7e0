/*
 * Stateless helpers for colors, theme attributes, drawables and a few view and dialog tasks.
 * Colors are adjusted in HSV space. The button and selector getters pick a dark or light resource
 * through isDarkMode and load it with getDrawableCompat, which uses the API 23 call or its
 * deprecated form depending on the SDK level.
 */
package app.bazi.util

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.text.Editable
import android.util.TypedValue
import android.widget.ProgressBar
import fenbenia.com.bazi.R
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

object ColorUtils {

/**
 * Scales the HSV value (brightness) by factor, so a value of 0.4 with the default 1.5 becomes 0.6.
 * colorToHSV drops alpha and HSVToColor(hsv) returns an opaque color, so any translucency is lost.
 */
fun adjustBrightness(color: Int, factor: Float = 1.5f): Int {
    val hsv = FloatArray(3)
    Color.colorToHSV(color, hsv)
    hsv[2] *= factor
    return Color.HSVToColor(hsv)
}

/**
 * Works like adjustBrightness but scales saturation; with the default factor, 0.5 × 0.6 = 0.3.
 */
fun adjustSaturation(color: Int, factor: Float = 0.6f): Int {
    val hsv = FloatArray(3)
    Color.colorToHSV(color, hsv)
    hsv[1] *= factor
    return Color.HSVToColor(hsv)
}

fun getThemeColor(context: Context, attr: Int): Int {
    val typedValue = TypedValue()
    val theme = context.theme
    // resolveRefs = true follows references to the final value. If the theme lacks the attribute,
    // the fresh TypedValue's data stays 0.
    theme.resolveAttribute(attr, typedValue, true)
    return typedValue.data
}

fun getDrawableId(context: Context, name: String): Int {
    // getIdentifier returns 0 when no drawable in this package has that name.
    return context.getResources().getIdentifier(
        name,
        "drawable", context.getPackageName()
    )
}

fun getColorCompat(resources: android.content.res.Resources, colorRes: Int): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        resources.getColor(colorRes, null)
    } else {
        @Suppress("DEPRECATION")
        resources.getColor(colorRes)
    }
}

fun getDrawableCompat(resources: android.content.res.Resources, drawableRes: Int): Drawable {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        resources.getDrawable(drawableRes, null)
    } else {
        @Suppress("DEPRECATION")
        resources.getDrawable(drawableRes)
    }
}

fun getButtonDrawable(context: Context): Drawable {
    return getDrawableCompat(
        context.resources,
        if (isDarkMode(context)) R.drawable.t_btn_drawable_3 else R.drawable.t_btn_drawable
    )
}

fun getButtonDrawableAlt(context: Context): Drawable {
    return getDrawableCompat(
        context.resources,
        if (isDarkMode(context)) R.drawable.t_btn_drawable_4 else R.drawable.t_btn_drawable_2
    )
}

fun getSelectorDrawable(context: Context): Drawable {
    return getDrawableCompat(
        context.resources,
        if (isDarkMode(context)) R.drawable.selector1_dark else R.drawable.selector1
    )
}

fun isDarkMode(context: Context): Boolean {
    // A null resources or configuration yields null, which fails the comparison below, so the
    // result is false.
    val currentNightMode =
        context.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)
    return currentNightMode == Configuration.UI_MODE_NIGHT_YES
}

fun toEditable(text: String): Editable = Editable.Factory.getInstance().newEditable(text)

fun readStream(inputStream: InputStream): String =
    inputStream.use {
        BufferedReader(InputStreamReader(inputStream)).use { reader ->
            val lines = StringBuilder()
            var line: String? = reader.readLine()
            // readLine strips line breaks and nothing is appended between lines, so "a\nb" comes
            // back as "ab".
            while (line != null) {
                lines.append(line)
                line = reader.readLine()
            }
            android.util.Log.d("InputStream", "Reading data DONE: ${lines.length}")
            android.util.Log.d("InputStream", lines.toString())
            lines.toString()
        }
    }

fun tintProgressBar(progressBar: ProgressBar, color: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        progressBar.progressTintList = ColorStateList.valueOf(color)
    } else {
        // Pre-API 21: find the progress layer and apply PorterDuff color filter
        val drawable = progressBar.progressDrawable
        // On old devices, a progress drawable that is not layered is left untinted.
        if (drawable is LayerDrawable) {
            val progressLayer = drawable.findDrawableByLayerId(android.R.id.progress)
            progressLayer?.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        }
    }
}

fun setupFullScreenDialog(dialog: androidx.appcompat.app.AlertDialog) {
    dialog.window?.let { window ->
        @Suppress("DEPRECATION")
        window.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.WHITE))
        // Set before the copy below, so copyFrom carries the fade animation into layoutParams.
        window.attributes?.windowAnimations = R.style.FadingAnimation
        val layoutParams = android.view.WindowManager.LayoutParams().apply {
            copyFrom(window.attributes)
            width = android.view.WindowManager.LayoutParams.MATCH_PARENT
            height = android.view.WindowManager.LayoutParams.MATCH_PARENT
        }
        // The full-size params are applied after show(). They overwrite the window's attributes
        // with the copy plus MATCH_PARENT width and height.
        dialog.show()
        dialog.window?.attributes = layoutParams
    }
}
}
