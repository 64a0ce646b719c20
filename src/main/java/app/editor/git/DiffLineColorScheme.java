/*
 * Picks a gutter color for a diff line from the ordinal of its kind. Ordinals 1 and 2 each map to
 * one fixed color, and any other kind resolves to 0; EditorRefreshTask only builds this scheme for
 * ordinals 1 and 2.
 */
package app.editor.git;

import io.github.rosemoe.sora.lang.styling.color.ResolvableColor;
import io.github.rosemoe.sora.widget.CodeEditor;

import app.git.DiffLineKind;

public final class DiffLineColorScheme implements ResolvableColor {
    public final DiffLineKind kind;

    public DiffLineColorScheme(DiffLineKind kind) {
        this.kind = kind;
    }

    @Override
    public final int resolve(CodeEditor editor) {
        switch (this.kind.ordinal()) {
            case 1:
                return -11613863;
            case 2:
                return -2076078;
            default:
                return 0;
        }
    }
}
