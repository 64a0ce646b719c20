/*
 * Extends the sora CodeEditor so that a callback can run after each non-null Styles is installed.
 */
package com.sytator.ui.editor

import android.content.Context
import android.util.AttributeSet
import io.github.rosemoe.sora.lang.styling.Styles
import io.github.rosemoe.sora.widget.CodeEditor

/**
 * The panel's code editor. The highlighter hands it a new Styles object when an analysis finishes,
 * which may be after the panel added its line marks to the old one; [onStylesSet] adds them again.
 */
class MarkedCodeEditor @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CodeEditor(context, attrs) {
    var onStylesSet: Runnable? = null

    override fun setStyles(styles: Styles?) {
        super.setStyles(styles)
        // The callback runs after super.setStyles, so it sees the new Styles in place; a null
        // Styles skips it.
        if (styles != null) onStylesSet?.run()
    }
}
