package fenbenia.com.bazi.view

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import app.bazi.util.SettingsStore
import fenbenia.com.bazi.R

class SplashActivity: AppCompatActivity()
{
    private val handler = android.os.Handler()

    /**
     * Uses the same value mapping as MainActivity.applyNightMode.
     */
    private fun applyNightMode() {
        var result = SettingsStore.getInstance(this).getString("night_mode", "-1")?: return
        val mode = when (result) {
            "0" -> AppCompatDelegate.MODE_NIGHT_NO
            "1" -> AppCompatDelegate.MODE_NIGHT_YES
            "-1" -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            else -> return
        }
        AppCompatDelegate.setDefaultNightMode(mode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Applied before setContentView so the splash layout inflates under the chosen mode.
        applyNightMode()

        setContentView(R.layout.activity_splash)

        // MainActivity is started after 2000 ms, which is 2 seconds, and the splash is finished
        // so that back leaves the app.
        handler.postDelayed({
            val intent = Intent(this@SplashActivity, MainActivity::class.java)
            startActivity(intent)
            finish()
        }, 2000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving the splash before the delay cancels the start of MainActivity.
        handler.removeCallbacksAndMessages(null)
    }
}
