/*
 * Shows the current person's note from ChartManager in an EditText and reports each edit to a
 * callback. newInstance sets the Note, the callback and the editable flag before the view exists,
 * because onViewCreated reads them through updateHint and the text watcher. The field opens
 * read-only, and a double tap switches whether a touch can focus it. onResume enables or disables
 * the field from the editable flag. Each text change is stored in the Note and then passed to
 * onNoteChanged.
 */
package fenbenia.com.bazi.view.template

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import androidx.fragment.app.Fragment

import app.bazi.calc.ChartManager
import app.bazi.util.InputMethodHelper
import app.bazi.util.ColorUtils

import fenbenia.com.bazi.R
import fenbenia.com.bazi.view.MainActivity

class NoteFragment : Fragment() {
    /**
     * Tied to the looper of the thread that constructs the fragment; it runs resetClickRunnable to
     * end a pending double tap.
     */
    private var handler: Handler = Handler()
    /**
     * True from a first tap until either a second tap or the 500 ms reset.
     */
    private var clickPending = false
    private lateinit var note: Note
    var noteEditText: EditText? = null
        private set
    /**
     * A no-op default, so the text watcher can call it before any listener is set.
     */
    private var onNoteChanged : (String) -> Unit = DefaultNoteListener
    private var editable = true
    private var cachedViews: HashMap<Any?, Any?>? = null

    private object DefaultNoteListener : (String) -> Unit {
        override fun invoke(text: String) {}
    }

    override fun onDestroyView() {
        super.onDestroyView()
        InputMethodHelper.hideKeyboard(requireView())
        clearCachedViews()
    }

    override fun onResume() {
        super.onResume()
        noteEditText?.isEnabled = editable
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ft_note, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        noteEditText = view.findViewById(R.id.et_note)
        updateHint()
        noteEditText?.run {
            // Starts read-only: a touch cannot focus the field until a double tap turns edit mode
            // on.
            isFocusableInTouchMode = false
            setText(ColorUtils.toEditable(ChartManager.getPerson().note))
            // A double tap toggles between edit mode and view mode.
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Example: taps at 0 ms and 300 ms toggle the mode. Taps at 0 ms and 600 ms do
                    // not, because the reset at 500 ms cleared the flag and the second tap opens a
                    // new window.
                    if (clickPending) {
                        clickPending = false
                        this@NoteFragment.handler.removeCallbacks(resetClickRunnable)
                        view.isFocusableInTouchMode = !view.isFocusableInTouchMode
                        view.clearFocus()
                        // Leaving edit mode also drops focus and hides the keyboard; the cast
                        // needs the host activity to be a MainActivity.
                        Toast.makeText(activity, if (view.isFocusableInTouchMode) "Switched to edit mode." else {
                            view.clearFocus()
                            InputMethodHelper.hideKeyboard(activity as MainActivity, view)
                            "Switched to view mode."
                        }, Toast.LENGTH_SHORT).show()
                    } else {
                        clickPending = true
                        this@NoteFragment.handler.postDelayed(resetClickRunnable, 500)
                    }
                }
            })

            addTextChangedListener (object : EmptyTextWatcher() {
                override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int) {
                    // The Note is updated before the callback runs, so a listener reading the Note
                    // sees the new text.
                    note.setText(noteEditText?.text.toString())
                    onNoteChanged (noteEditText?.text.toString())
                }
            })
        }
    }

    val resetClickRunnable: Runnable = object : Runnable {
        override fun run() {
            clickPending = false
        }
    }

    companion object {
        fun newInstance(note: Note, editable: Boolean, onNoteChanged: (String) -> Unit): NoteFragment {
            return NoteFragment().apply {
                setNote(note)
                setOnNoteChanged(onNoteChanged)
                setEditable(editable)
            }
        }
    }

    fun setOnNoteChanged(newOnNoteChanged: (String) -> Unit) {
        this.onNoteChanged = newOnNoteChanged
    }

    fun getOnNoteChanged(): (String) -> Unit {
        return onNoteChanged
    }

    fun setNote(newNote: Note) {
        this.note = newNote
    }

    fun getNote(): Note {
        return note
    }

    fun setEditable(newEditable: Boolean) {
        this.editable = newEditable
    }

    fun clearCachedViews() {
        if (cachedViews != null) {
            cachedViews!!.clear()
        }
    }
    fun updateHint() {
        // With no hint in the Note, the field keeps its layout hint; when not editable, a fixed
        // message replaces the Note's hint.
        val hint = note.hint
        if (hint != null) {
            if (editable) {
                noteEditText?.hint = hint
            } else {
                noteEditText?.hint = "Note feature available once you start adding new profiles."
            }
        }
    }
}
