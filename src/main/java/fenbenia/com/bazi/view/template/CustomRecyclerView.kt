package fenbenia.com.bazi.view.template

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class CustomRecyclerView: RecyclerView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    // Touches are not passed on; only move events are reported as handled.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return ev?.action == MotionEvent.ACTION_MOVE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measure with an effectively unbounded height so every item is laid out.
        // A MeasureSpec keeps its mode in the top two bits, so the size is shifted right by 2 to
        // stay inside the size bits instead of spilling into the mode.
        val unboundedHeightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, unboundedHeightSpec)
    }
}
