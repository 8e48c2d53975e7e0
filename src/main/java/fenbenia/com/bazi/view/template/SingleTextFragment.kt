/*
 * Inflates a layout that holds one message text view, which onViewCreated looks up by id. The
 * class is open so subclasses can build on it.
 */
package fenbenia.com.bazi.view.template

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import fenbenia.com.bazi.R

open class SingleTextFragment : Fragment() {
    private var cachedViews: HashMap<Any?, Any?>? = null

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tf_single_text, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val textView: TextView = view.findViewById(R.id.tv_message)
    }

    fun clearCachedViews() {
        if (cachedViews != null) {
            cachedViews!!.clear()
        }
    }
}
