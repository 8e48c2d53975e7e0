/*
 * Launches the app as on a first start, renders MainActivity's window into a bitmap and writes it
 * out as a PNG file.
 */
package fenbenia.com.bazi

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): runs the app under Robolectric and saves MainActivity's window as a PNG.
 * Its name keeps it out of the test run; `-Dtest=Launch` runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launch {
    @Test
    fun start() {
        val view = AppLauncher.startMain(firstStart = true).get().window.decorView
        // At w360dp-h640dp-xhdpi (density 2.0) the screen is 720 × 1280 pixels. NATIVE graphics
        // mode makes draw produce real pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/main-screen.png").absoluteFile
        // PNG is lossless, so the quality value 100 has no effect. The path is resolved against
        // the working directory.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Main screen saved to $file")
    }
}
