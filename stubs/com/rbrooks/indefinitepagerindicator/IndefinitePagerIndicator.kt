// Stand-in for com.ryanjeffreybrooks:indefinitepagerindicator, which no registry here serves:
// a row of dots, one a page of the attached ViewPager, the current page's dot filled.
package com.rbrooks.indefinitepagerindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class IndefinitePagerIndicator(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var viewPager: ViewPager? = null

    fun attachToViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = invalidate()
        })
        viewPager.addOnAdapterChangeListener { _, _, _ -> invalidate() }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val pager = viewPager ?: return
        val count = pager.adapter?.count ?: 0
        val radius = height / 4f
        val spacing = radius * 3
        val start = (width - spacing * (count - 1)) / 2
        for (page in 0 until count) {
            // Colours are fixed and the XML attrs are never read, unlike the library, where dot
            // colour and radius come from attributes.
            paint.color = if (page == pager.currentItem) Color.DKGRAY else Color.LTGRAY
            canvas.drawCircle(start + page * spacing, height / 2f, radius, paint)
        }
    }
}
