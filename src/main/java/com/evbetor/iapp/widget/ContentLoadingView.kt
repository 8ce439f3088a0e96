/*
 * Image view that uses a flipping frame animation as a loading indicator. showLoading and
 * hideLoading set the visibility and a shouldAnimate flag, then start or stop the drawable.
 * Attaching and detaching apply that state again.
 */
package com.evbetor.iapp.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View
import com.evbetor.iapp.R

class ContentLoadingView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : AppCompatImageView(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    private val mLoadingDrawable by lazy { ContextCompat.getDrawable(context, R.drawable.loading_style_flip) as AnimationDrawable }
    /**
     * Starts true, so an attached, visible view animates even before either show method is called.
     */
    private var shouldAnimate = true

    init {
        setImageDrawable(mLoadingDrawable)
    }

    fun hideLoading() {
        visibility = View.GONE
        shouldAnimate = false
        mLoadingDrawable.stop()
    }

    fun showLoading(animate: Boolean) {
        visibility = View.VISIBLE
        shouldAnimate = animate
        if (animate) {
            mLoadingDrawable.start()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (visibility != View.VISIBLE || !shouldAnimate) {
            mLoadingDrawable.stop()
        } else {
            mLoadingDrawable.start()
        }
    }

    /**
     * Leaving the window always stops the animation; onAttachedToWindow restarts it if it is still
     * wanted.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mLoadingDrawable.stop()
    }
}
