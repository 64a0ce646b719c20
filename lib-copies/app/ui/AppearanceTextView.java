/*
 * Text view whose setTextAppearance also applies a line height taken from the appearance style,
 * unless a boolean lookup turns that step off.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import common.Lookups;

import styles.Styleable;

import tools.ReflectionAccessor;

import widget.CompatTextView;

public final class AppearanceTextView extends CompatTextView {
    public AppearanceTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    public final void setTextAppearance(Context context, int resid) {
        int lineHeight;
        super.setTextAppearance(context, resid);
        // The lookup defaults to true, so only an explicit false skips the line-height step.
        if (!Lookups.resolveBoolean(context, 2130904204, true)) return;
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(resid, Styleable.textAppearance);
        Context context2 = getContext();
        int[] attrs = {1, 2};
        lineHeight = -1;
        // Tries attrs[0] and then attrs[1], stopping at the first non-negative dimension; -1 marks
        // an absent value.
        for (int i = 0; i < 2 && lineHeight < 0; i++) {
            int attr = attrs[i];
            lineHeight = ReflectionAccessor.readDimension(context2, typedArray, attr, -1);
        }
        typedArray.recycle();
        // If neither value is present, the current line height stays as it is.
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }
}
