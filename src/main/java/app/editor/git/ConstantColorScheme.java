/*
 * Supplies a fixed color to the code editor's styling: resolve ignores the editor and returns the
 * color given at construction.
 */
package app.editor.git;

import io.github.rosemoe.sora.lang.styling.color.ResolvableColor;
import io.github.rosemoe.sora.widget.CodeEditor;

public final class ConstantColorScheme implements ResolvableColor {
    public final int mode;
    public final int color;

    /**
     * The mode is stored but does not change the result; EditorRefreshTask passes 0 for line
     * backgrounds and DiffStyleCoroutine passes 1 for gutter backgrounds.
     */
    public ConstantColorScheme(int color, int mode) {
        this.mode = mode;
        this.color = color;
    }

    @Override
    public final int resolve(CodeEditor editor) {
        // Every mode resolves to the same fixed color
        switch (this.mode) {
            case 0:
                return this.color;
            case 1:
                return this.color;
            default:
                return this.color;
        }
    }
}
