/*
 * Shows one of four states over wrapped content: loading, empty, error, or the content itself.
 * Attributes give the starting status, image, hint and colour. onFinishInflate moves the XML
 * children into an inner frame at index 0 and adds the status layout above it. The show methods
 * change state through setStatus and then update the image and hint, and pressing retry switches
 * to loading before calling the listener.
 */
package com.evbetor.iapp.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.evbetor.iapp.R

class StateView : FrameLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        val attributes = context.obtainStyledAttributes(attrs, R.styleable.StateView)

        status = attributes.getInt(R.styleable.StateView_stateType, 0)
        val image = attributes.getDrawable(R.styleable.StateView_stateImage)
        val text = attributes.getText(R.styleable.StateView_stateText)
        val textColor = attributes.getColor(R.styleable.StateView_stateHintColor, Color.parseColor("#999999"))

        // Reading mImageView inflates the status layout through the lazy chain, so these views
        // exist before onFinishInflate adds them.
        mImageView.setImageDrawable(image)

        mHint.text = text
        mHint.setTextColor(textColor)

        attributes.recycle()
    }

    private val mImageView by lazy { mStatusLayout.findViewById<ImageView>(R.id.state_view_image) }
    private val mProgress by lazy { mStatusLayout.findViewById<ContentLoadingView>(R.id.state_view_progress) }
    private val mHint by lazy { mStatusLayout.findViewById<TextView>(R.id.state_view_hint) }
    private val mRetry by lazy { mStatusLayout.findViewById<TextView>(R.id.state_view_retry) }
    private val mStatusLayout by lazy { View.inflate(context, R.layout.widget_layout_state, null) as ConstraintLayout }

    /**
     * Codes: 0 loading, 1 empty, 2 error; any other value, such as 3 from showContent, shows the
     * content frame.
     */
    private var status: Int = 0
    private var retryListener: View.OnClickListener? = null

    /**
     * Child 0 is the content frame added in onFinishInflate, so that method must have run first.
     */
    private fun hideAllViews() {
        getChildAt(0).visibility = View.GONE
        mProgress.hideLoading()
        mHint.visibility = View.GONE
        mRetry.visibility = View.GONE
        mImageView.visibility = View.GONE
    }

    /**
     * Everything is hidden first, so each branch turns on only its own views; for example, 2 shows
     * the image, hint and retry button but no progress.
     */
    private fun setStatus(newStatus: Int) {

        status = newStatus
        hideAllViews()
        when (newStatus) {
            0 -> {
                mProgress.showLoading(true)
                mHint.visibility = View.VISIBLE
            }
            1 -> {
                mImageView.visibility = View.VISIBLE
                mHint.visibility = View.VISIBLE
            }
            2 -> {
                mImageView.visibility = View.VISIBLE
                mHint.visibility = View.VISIBLE
                mRetry.visibility = View.VISIBLE
            }
            else -> {
                getChildAt(0).visibility = View.VISIBLE
            }
        }

    }

    /**
     * A starting status such as 5 from attributes is not 3, so it still gets switched to 3 here.
     */
    fun showContent() {
        if (status != 3) {
            setStatus(3)
        }
    }

    fun showEmpty(@DrawableRes emptyImage: Int, emptyText: CharSequence) {
        showEmpty(ContextCompat.getDrawable(context, emptyImage), emptyText)
    }

    /**
     * The image and hint are replaced on every call, even when already empty, so repeated calls
     * just refresh them.
     */
    fun showEmpty(emptyDrawable: Drawable?, emptyText: CharSequence) {
        if (status != 1) {
            setStatus(1)
        }
        mImageView.setImageDrawable(emptyDrawable)
        mHint.text = emptyText

    }

    fun showLoading(loadingMsg: CharSequence) {
        if (status != 0) {
            setStatus(0)
        }
        mHint.text = loadingMsg
    }

    fun showError(@DrawableRes errorResId: Int, errorMsg: CharSequence) {
        showError(ContextCompat.getDrawable(context, errorResId), errorMsg)
    }

    fun showError(errorDrawable: Drawable?, errorMsg: CharSequence) {
        if (status != 2) {
            setStatus(2)
        }
        mImageView.setImageDrawable(errorDrawable)
        mHint.text = errorMsg
    }

    fun getHintView(): TextView {
        return mHint
    }

    fun getStatus(): Int {
        return status
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val contentLayout = FrameLayout(context)
        // Each removal shifts the remaining children down, so always take the first one.
        repeat(childCount) {
            val child = getChildAt(0)
            removeView(child)
            contentLayout.addView(child)
        }
        removeAllViews()
        addView(contentLayout)
        ConstraintLayout(context)
        addView(mStatusLayout)
        // The default loading hint is shown before the listener runs, so the listener sees status
        // 0.
        mRetry.setOnClickListener {
            showLoading(context.getString(R.string.state_loading_hint))

            retryListener?.onClick(it)
        }

        // Applies the attribute status now that the content frame sits at index 0.
        setStatus(status)
    }

    /**
     * Runs an animated image only while this view is visible; other drawables are left alone.
     */
    override fun onVisibilityChanged(changedView: View?, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        val drawable = mImageView.drawable
        if (drawable is AnimationDrawable) {
            if (visibility == View.VISIBLE) {
                drawable.start()
            } else {
                drawable.stop()
            }

        }
    }

    fun setOnRetryListener(listener: View.OnClickListener?) {
        retryListener = listener
    }

    /**
     * The retry listener under its own name: a click listener that calls onRetry.
     */
    abstract class OnRetryListener : View.OnClickListener {
        abstract fun onRetry(v: View)

        /**
         * Routes every click to onRetry, so subclasses implement only that method.
         */
        override fun onClick(v: View) = onRetry(v)
    }

    companion object
}
