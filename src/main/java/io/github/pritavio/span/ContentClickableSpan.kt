package io.github.pritavio.span

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * A clickable text span that paints its range in a fixed color with an optional underline and
 * forwards taps to an optional listener, doing nothing when the listener is null.
 */
class ContentClickableSpan(var clickListener: View.OnClickListener?, var textColor: Int, var underLine: Boolean = true) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        ds.color = textColor
        ds.isUnderlineText = underLine
    }

    override fun onClick(widget: View) {
        clickListener?.onClick(widget)
    }
}
