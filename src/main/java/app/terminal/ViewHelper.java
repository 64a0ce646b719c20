/*
 * Static wrappers around platform calls. They build a Magnifier.Builder for a TerminalView and set
 * its default source-to-magnifier offset, with x fixed at 0 and y taken from i. They also forward
 * a RecyclerView's styleable attribute data to saveAttributeDataForStyleable with a default style
 * resource of 0. doNothing is empty.
 */
package app.terminal;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.sytator.ui.terminal.TerminalView;

public abstract class ViewHelper {
    public static android.widget.Magnifier.Builder applyMagnifierOffset(android.widget.Magnifier.Builder builder, int i) {
        return builder.setDefaultSourceToMagnifierOffset(0, i);
    }

    public static android.widget.Magnifier.Builder createMagnifierBuilder(TerminalView terminalView) {
        return new android.widget.Magnifier.Builder(terminalView);
    }

    public static void doNothing() {
    }

    public static void saveStyleableAttributes(RecyclerView recyclerView, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i) {
        recyclerView.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, 0);
    }
}
