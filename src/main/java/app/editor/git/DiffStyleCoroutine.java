/*
 * Coroutine body that records a file's per-line change statuses on the panel and repaints the
 * editor gutter to match. invoke makes a fresh instance through create and runs invokeSuspend at
 * once. invokeSuspend stores the map in lineChanges, clears every line style, adds one gutter
 * background per entry colored by its status, and redraws. If the editor has no styles yet,
 * lineChanges is still replaced but nothing is drawn.
 */
package app.editor.git;

import app.git.LineChangeStatus;

import com.sytator.ui.editor.EditorPanelView;

import io.github.rosemoe.sora.widget.CodeEditor;

import java.util.Map;
import java.util.Set;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import io.github.rosemoe.sora.lang.styling.Styles;
import io.github.rosemoe.sora.lang.styling.line.LineGutterBackground;
import kotlin.NoWhenBranchMatchedException;

public final class DiffStyleCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final EditorPanelView panel;
    public final Map lineKinds;

    public DiffStyleCoroutine(EditorPanelView panel, Map fileKinds, Continuation continuation) {
        super(2, continuation);
        this.panel = panel;
        this.lineKinds = fileKinds;
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        CoroutineScope scope = (CoroutineScope) receiver;
        // Each call builds a fresh instance through create and runs it with the unit value.
        return ((DiffStyleCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DiffStyleCoroutine(this.panel, this.lineKinds, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the coroutine was resumed with a failure result, before any state on the
        // panel is touched.
        ResultKt.throwOnFailure(obj);
        Map fileKinds = this.lineKinds;
        EditorPanelView editorPanelView = this.panel;
        editorPanelView.lineChanges = fileKinds;
        CodeEditor editor = editorPanelView.editor;
        Styles styles = editor.getStyles();
        if (styles != null) {
            // Erasing first means statuses from an earlier map, and any diff highlights added by
            // EditorRefreshTask, do not linger.
            styles.eraseAllLineStyles();
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) editorPanelView.lineChanges).entrySet()) {
                int line = ((Number) entry.getKey()).intValue();
                int color;
                // Ordinals 0, 1 and 2 each have their own fixed color; any other ordinal throws
                // NoWhenBranchMatchedException.
                switch (((LineChangeStatus) entry.getValue()).ordinal()) {
                    case 0:
                        color = -11613863;
                        break;
                    case 1:
                        color = -1720197;
                        break;
                    case 2:
                        color = -2076078;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                ConstantColorScheme colorScheme = new ConstantColorScheme(color, 1);
                LineGutterBackground style = new LineGutterBackground(line - 1, colorScheme);
                // The map keys count lines from 1
                style.setLine(line - 1);
                style.setColor(colorScheme);
                styles.addLineStyle(style);
            }
            // invalidate redraws the editor, so the new styles appear without waiting for some
            // other change.
            editor.invalidate();
        }
        return Unit.INSTANCE;
    }
}
