/*
 * Shows a guidance screen with one quick-guide button, styled with a selector drawable from
 * ColorUtils. Tapping it opens a TutorialDialog titled "Quick Guide" that loads bazi_manual.json.
 */
package fenbenia.com.bazi.view.chart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import app.bazi.util.ArrayUtil
import app.bazi.util.ColorUtils
import fenbenia.com.bazi.R
import fenbenia.com.bazi.view.dialog.TutorialDialog

class GuidanceFragment : Fragment() {
    private lateinit var btnQuickGuide: Button

    override fun onCreateView(inf: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inf.inflate(R.layout.f_guidance, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        btnQuickGuide = view.findViewById(R.id.btn_quick_guide)

        val ctx = requireContext()

        // Replaces the button's background with a drawable built for the current context.
        btnQuickGuide.background = ColorUtils.getSelectorDrawable(ctx)

        btnQuickGuide.setOnClickListener {
            // If the fragment is not attached to an activity, the tap does nothing.
            val ac = activity

            if (ac != null) {
                ArrayUtil.showDialogFragment(
                    ac,
                    TutorialDialog.newInstance(
                        "Quick Guide",
                        "bazi_manual.json"
                    )
                )
            }
        }
    }
}
