/*
 * Draws a fixed row of code boxes over an edit field, with the typed characters centred in them.
 * Setup loads default border and cursor drawables, lets styled XML attributes override the length,
 * box size, spacing and border, and then caps input length with a filter. onMeasure makes the view
 * at least wide enough for every box and stretches the spacing to fill the measured width. onDraw
 * draws the boxes first and the characters second, because drawDigits reuses the shared boxRect
 * that drawBoxes resets on each pass.
 */
package com.obdarex.homecamera.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.InputFilter
import android.util.AttributeSet
import android.view.View.MeasureSpec
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.obdarex.homecamera.R

/**
 * 密码输入框
 */
class CodeInputView:AppCompatEditText {

    private var borderDrawable: Drawable? = null
    private var cursorDrawable: Drawable? = null
    private var textColor = 0

    /**
     * Counts draw passes on the box at the current input position to drive the cursor blink. It
     * wraps after 60.
     */
    private var cursorFlag = 0
    private var maxLength = 6
    /**
     * Half the side of each square box, in pixels. A box is 2 * boxPadding wide and high.
     */
    private var boxPadding = 10
    private var boxSpacing = 10
    private val boxRect = Rect()
    private val cursorRect = Rect()

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context,attrs)
    }

    private fun init(context: Context,attrs: AttributeSet?){
        // The border is only loaded when it is still unset. readAttributes can then replace it
        // with a drawable from XML.
        if(borderDrawable == null){
            borderDrawable = ContextCompat.getDrawable(context,R.drawable.code_input_view_border_bg)
        }
        cursorDrawable = ContextCompat.getDrawable(context,R.drawable.et_cursor_corners_2_yellow)
        readAttributes(context, attrs)
        // This must run after readAttributes so that a length set in XML limits the input.
        setMaxLength(maxLength)
        setLongClickable(false)
        setBackgroundColor(Color.TRANSPARENT)
        setCursorVisible(false)
    }

    private fun setMaxLength(length: Int) {
        val filters =
            if (length >= 0) arrayOf<InputFilter>(InputFilter.LengthFilter(length)) else arrayOf<InputFilter>()
        setFilters(filters)
    }

    // Styleable indices: 0 max length, 1 box drawable, 2 box spacing, 3 box padding
    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val styles = context.obtainStyledAttributes(attrs, R.styleable.CodeInputView)
            maxLength = styles.getInteger(R.styleable.CodeInputView_codeMaxLength, 6)
            boxPadding = styles.getDimension(R.styleable.CodeInputView_codeBoxPadding, 10f).toInt()
            boxSpacing = styles.getDimension(R.styleable.CodeInputView_codeBoxSpacing, 10f).toInt()
            val boxDrawable = styles.getDrawable(R.styleable.CodeInputView_codeBoxBackground)
            if (null != boxDrawable) {
                borderDrawable = boxDrawable
            }
            styles.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var measureHeight = measuredHeight
        var measureWidth = measuredWidth
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        // Height is never less than one box side. With boxPadding 10 the height is at least 20.
        if (measureHeight < 2 * boxPadding) {
            measureHeight = 2 * boxPadding
        }

        // This is the least width that fits every box with the configured spacing. With boxPadding
        // 10, maxLength 6 and spacing 10, it is 120 + 50 = 170.
        val boxWidth = 2 * boxPadding * maxLength + boxSpacing * (if (maxLength - 1 > 0) maxLength - 1 else 0)
        if (measureWidth < boxWidth) {
            measureWidth = boxWidth
        }

        if (measureWidth >= boxWidth) {
            if (maxLength > 1) {
                // Spare width is spread evenly between boxes. A width of 300 gives (300 - 120) / 5
                // = 36 per gap.
                boxSpacing = (measureWidth - 2 * boxPadding * maxLength) / (maxLength - 1)
            }
        }

        setMeasuredDimension(MeasureSpec.makeMeasureSpec(measureWidth, widthMode),
            MeasureSpec.makeMeasureSpec(measureHeight, heightMode))
    }

    override fun onDraw(canvas: Canvas) {
        textColor = currentTextColor
        // The text is made transparent for the base draw so only the boxed characters show. The
        // real colour is restored for drawDigits.
        setTextColor(Color.TRANSPARENT)
        super.onDraw(canvas)
        setTextColor(textColor)

        drawBoxes(canvas)
        drawDigits(canvas)
    }

    fun getCursorFlag() = cursorFlag

    fun setCursorFlag(cursorFlag:Int){
        this.cursorFlag = cursorFlag
    }

    private fun drawBoxes(canvas: Canvas) {
        boxRect.left = 0
        boxRect.top = 0
        boxRect.right = 2 * boxPadding
        boxRect.bottom = 2 * boxPadding
        // The cursor is a 6-pixel-wide bar centred in the box, running from a quarter to three
        // quarters of its height.
        cursorRect.left = boxPadding-3
        cursorRect.top = boxPadding/2
        cursorRect.right = boxPadding+3
        cursorRect.bottom = boxPadding*3/2
        var saveCount = canvas.saveCount
        canvas.save()
        val length = getEditableText().length
        for (i in 0 until maxLength) {
            borderDrawable!!.setBounds(boxRect)
            // Only the box at the next input position gets the focused border and the blinking
            // cursor.
            if(i == length){
                borderDrawable!!.setState(intArrayOf(android.R.attr.state_focused))
                cursorFlag += 1
                cursorDrawable!!.setBounds(cursorRect)
                if(cursorFlag > 60){
                    cursorFlag = 0
                }
                // The cursor shows its focused state for 40 of every 61 counts on this box and its
                // enabled state for the rest.
                if(cursorFlag < 40){
                    cursorDrawable!!.setState(intArrayOf(android.R.attr.state_focused))
                }else{
                    cursorDrawable!!.setState(intArrayOf(android.R.attr.state_enabled))
                }
                borderDrawable!!.draw(canvas)
                cursorDrawable!!.draw(canvas)
            }else{
                borderDrawable!!.setState(intArrayOf(android.R.attr.state_enabled))
                borderDrawable!!.draw(canvas)
            }

            val translationX = (boxRect.right + boxSpacing).toFloat()
            canvas.save()
            // The translations build up across iterations, so each box is drawn one box width plus
            // spacing to the right of the last. restoreToCount undoes them all.
            canvas.translate(translationX, 0f)
        }
        canvas.restoreToCount(saveCount)
        canvas.translate(0f, 0f)
    }

    private fun drawDigits(canvas: Canvas) {
        val saveCount = canvas.saveCount
        canvas.translate(0f, 0f)
        val text = getEditableText()
        for (i in 0 until text!!.length) {
            val textChar = text!![i].toString()
            getPaint().color = textColor
            // boxRect is overwritten here with the glyph bounds, which are used to centre the
            // character.
            getPaint().getTextBounds(textChar, 0, 1, boxRect)
            // This takes the centre of box i and subtracts the glyph's horizontal centre. With
            // boxPadding 10 and spacing 36, box 2 is centred at 10 + 56 * 2 = 122.
            val xPos = (-boxRect.centerX() + boxPadding + (boxSpacing + 2 * boxPadding) * i).toFloat()
            // The baseline is half the glyph height below the box's middle, which roughly centres
            // the glyph vertically.
            val yPos = (boxRect.height() / 2 + boxPadding).toFloat()
            canvas.drawText(textChar, xPos, yPos, getPaint())
        }
        canvas.restoreToCount(saveCount)
    }


}
