/*
 * Draws a run of text inside a pill-shaped outline. getSize reserves the text width plus the left
 * and right padding and two extra pixels, and grows the line's font metrics by the top and bottom
 * padding so the outline fits. draw strokes the rounded rectangle one pixel in from x and paints
 * the text inside it, then restores the paint's colour and style, since that paint is shared with
 * the rest of the text.
 */
package com.evbetor.iapp.ui.bookstore.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

/**
 * A tag span: the text in textColor inside a rounded outline in strokeColor, with padding around
 * the text.
 */
class RoundTagDrawable(private val strokeColor: Int, private val textColor: Int) : ReplacementSpan() {
    private var left = 0
    private var top = 0
    private var right = 0
    private var bottom = 0
    private val rect = RectF()

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        if (fm != null) {
            paint.getFontMetricsInt(fm)
            fm.ascent -= top
            fm.top -= top
            fm.descent += bottom
            fm.bottom += bottom
        }
        return Math.round(paint.measureText(text, start, end)) + left + right + 2
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val color = paint.color
        val style = paint.style
        val fm = paint.fontMetrics
        rect.set(x + 1, y + fm.ascent - this.top, x + 1 + paint.measureText(text, start, end) + left + right, y + fm.descent + this.bottom)
        paint.style = Paint.Style.STROKE
        paint.color = strokeColor
        // A corner radius of half the height makes both ends fully round.
        canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, paint)
        paint.style = Paint.Style.FILL
        paint.color = textColor
        canvas.drawText(text, start, end, x + 1 + left, y.toFloat(), paint)
        paint.color = color
        paint.style = style
    }
}
