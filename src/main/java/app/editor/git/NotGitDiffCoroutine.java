/*
 * Coroutine body that shows the message "Not a git repository" under the "Git Diff" title by
 * calling showLoadError on the panel. invoke builds a fresh instance through create, which passes
 * on only the panel, and runs invokeSuspend at once with the unit value. Before showing the
 * message, invokeSuspend rethrows any failure the coroutine was resumed with.
 */
package app.editor.git;

import com.sytator.ui.editor.EditorPanelView;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class NotGitDiffCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final EditorPanelView panel;

    public NotGitDiffCoroutine(EditorPanelView panel, Continuation continuation) {
        super(2, continuation);
        this.panel = panel;
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        CoroutineScope scope = (CoroutineScope) receiver;
        return ((NotGitDiffCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new NotGitDiffCoroutine(this.panel, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        EditorPanelView editorPanelView = this.panel;
        editorPanelView.showLoadError("Git Diff", "Not a git repository");
        return Unit.INSTANCE;
    }
}
