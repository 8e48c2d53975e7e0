/*
 * Shows one tutorial page: an image found by name through ColorUtils.getDrawableId, and a text.
 * newInstance copies the photo name and text from a TutorialItem through the setters.
 * onSaveInstanceState writes both to the bundle, and onCreateView reads them back after
 * recreation, before onViewCreated applies them. A null field leaves that part of the layout as it
 * was inflated.
 */
package fenbenia.com.bazi.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.bazi.util.ColorUtils
import fenbenia.com.bazi.R
import fenbenia.com.bazi.models.TutorialItem

class TutorialFragment : Fragment() {

    private var photoName: String? = null
    private var text: String? = null
    private var cache: HashMap<*, *>? = null

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Restored here because onViewCreated runs next and reads these fields.
        if (savedInstanceState != null) {
            photoName = savedInstanceState.getString("photoName")
            text = savedInstanceState.getString("text")
        }

        return inflater.inflate(R.layout.load_tutorial_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val imageView: ImageView = view.findViewById(R.id.iv_tutorial)

        val photoName = this.photoName

        if (photoName != null) {
            val context = imageView.context

            if (context != null) {
                // The drawable id is resolved by name through ColorUtils using the image view's
                // own context.
                imageView.setImageResource(ColorUtils.getDrawableId(context, photoName))
            }
        }

        val textView: TextView = view.findViewById(R.id.tv_texts)

        val text = this.text

        // A null text keeps whatever text the layout defines.
        if (text != null) {
            textView.text = text
        }
    }

    /**
     * Has an effect only if called before onViewCreated, since the name is read only there.
     */
    fun setPhotoName(photoName: String?) {
        this.photoName = photoName
    }

    /**
     * Like setPhotoName, this must run before the view is created for the text to appear.
     */
    fun setText(text: String?) {
        this.text = text
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("photoName", photoName)
        outState.putString("text", text)
    }

    fun clearCache() {
        // Called from onDestroyView; a null cache makes this a no-op.
        cache?.clear()
    }

    companion object Factory {

        fun newInstance(item: TutorialItem): TutorialFragment {
            val fragment = TutorialFragment()
            fragment.setText(item.text)
            fragment.setPhotoName(item.photo)
            return fragment
        }
    }
}
