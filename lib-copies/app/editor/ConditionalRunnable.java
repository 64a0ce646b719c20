/*
 * Runs the wrapped action only while the editor's T field is false, checked at run time rather
 * than at construction; both mode branches apply the same check, so mode does not change the
 * outcome.
 */
package app.editor;

import io.github.rosemoe.sora.widget.CodeEditor;

public final class ConditionalRunnable implements Runnable {

    public final Runnable action;
    public final CodeEditor editor;
    public final int       mode;

    public ConditionalRunnable(final CodeEditor editor, final Runnable action, final int mode) {
        this.mode   = mode;
        this.editor = editor;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (this.mode) {

            case 0: {
                if (!this.editor.T)
                    this.action.run();
                break;
            }

            default: {
                if (!this.editor.T)
                    this.action.run();
                break;
            }
        }
    }
}
