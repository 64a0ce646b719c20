/*
 * Runnable posted to the panel to redo work after a delay, with the work chosen by mode. Mode 0
 * repaints the diff view: when showingDiff is set, it clears all line styles and adds a tinted
 * line background and a DiffLineColorScheme gutter background for each diffLineKinds entry whose
 * kind ordinal is 1 or 2, then redraws. Every other mode only refreshes the panel's search count,
 * which is how the search listeners use it after the searcher has had time to update.
 */
package app.editor.git;

import app.git.DiffLineKind;

import com.sytator.ui.editor.EditorPanelView;

import io.github.rosemoe.sora.widget.CodeEditor;
import io.github.rosemoe.sora.lang.styling.Styles;
import io.github.rosemoe.sora.lang.styling.line.LineBackground;
import io.github.rosemoe.sora.lang.styling.line.LineGutterBackground;
import kotlin.NoWhenBranchMatchedException;

import java.util.Map;
import java.util.Set;

public final class EditorRefreshTask implements Runnable {
    public final int mode;
    public final EditorPanelView panel;

    /**
     * The mode is fixed at construction: ShowDiffCoroutine posts mode 0, EditorResultCallback
     * posts mode 1 and SearchTextWatcher posts mode 2.
     */
    public EditorRefreshTask(EditorPanelView panel, int mode) {
        this.mode = mode;
        this.panel = panel;
    }

    @Override
    public final void run() {
        EditorPanelView panel = this.panel;
        switch (mode) {
            case 0:
                // Mode 0 only applies once ShowDiffCoroutine has set this flag and stored
                // diffLineKinds.
                if (panel.showingDiff) {
                    CodeEditor editor = panel.editor;
                    Styles styles = editor.getStyles();
                    // If the editor has no styles yet, nothing is drawn and the task does not
                    // retry.
                    if (styles != null) {
                        // Called before any line style is added, so the styles come from
                        // diffLineKinds alone on every run.
                        styles.eraseAllLineStyles();
                        // Keys are indexes, counted from 0, into the text ShowDiffCoroutine put in
                        // the editor, so they are used as line numbers without adjustment.
                        for (Map.Entry entry : (Set<Map.Entry>) ((Map) panel.diffLineKinds).entrySet()) {
                            int line = ((Number) entry.getKey()).intValue();
                            DiffLineKind kind = (DiffLineKind) entry.getValue();
                            int ordinal = kind.ordinal();
                            // Lines of the first kind are not highlighted
                            if (ordinal != 0) {
                                int backgroundColor;
                                if (ordinal != 1) {
                                    // An ordinal above 2 stops the loop with
                                    // NoWhenBranchMatchedException.
                                    if (ordinal != 2) {
                                        throw new NoWhenBranchMatchedException();
                                    }
                                    backgroundColor = 0x40AA2222;
                                } else {
                                    backgroundColor = 0x4022AA22;
                                }
                                ConstantColorScheme colorScheme = new ConstantColorScheme(backgroundColor, 0);
                                DiffLineColorScheme lineScheme = new DiffLineColorScheme(kind);
                                // Each changed line gets two styles: a background across the text
                                // and a background in the gutter.
                                LineBackground backgroundStyle = new LineBackground(line, colorScheme);
                                backgroundStyle.setLine(line);
                                backgroundStyle.setColor(colorScheme);
                                styles.addLineStyle(backgroundStyle);
                                LineGutterBackground foregroundStyle = new LineGutterBackground(line, lineScheme);
                                foregroundStyle.setLine(line);
                                foregroundStyle.setColor(lineScheme);
                                styles.addLineStyle(foregroundStyle);
                            }
                        }
                        editor.invalidate();
                    }
                }
                break;
            case 1:
                panel.updateSearchCount();
                break;
            default: {
                panel.updateSearchCount();
                break;
            }
        }
    }
}
