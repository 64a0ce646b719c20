/*
 * Wraps one call to openDocument as a coroutine body with two states in label: 0 starts the call,
 * and 1 resumes after it suspended. invoke builds a fresh copy through create, so every run gets
 * its own label, and the copy carries the same service, path, commit and panel. The result is
 * always Unit once openDocument completes.
 */
package app.editor.git;

import app.git.CommitInfo;
import app.git.GitService;

import com.sytator.ui.editor.EditorPanelView;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Opens one commit's diff in the panel: runs openDocument for the repository root and commit.
 */
public final class OpenDocumentCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final GitService gitService;
    public final String path;
    public final CommitInfo commit;
    public final EditorPanelView panel;
    public int label;

    public OpenDocumentCoroutine(GitService gitService, String path, CommitInfo commit, EditorPanelView panel,
            Continuation continuation) {
        super(2, continuation);
        this.gitService = gitService;
        this.path = path;
        this.commit = commit;
        this.panel = panel;
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        // The run happens on the new instance from create, so this object's label stays 0.
        return ((OpenDocumentCoroutine) create(receiver, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new OpenDocumentCoroutine(this.gitService, this.path, this.commit, this.panel, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (this.label) {
            case 0:
                ResultKt.throwOnFailure(obj);
                // label becomes 1 before the call. If openDocument suspends and later resumes this
                // coroutine, invokeSuspend goes to case 1 instead of starting the call again.
                this.label = 1;
                if (OpenDocumentCoroutineKt.openDocument(this.gitService, this.path, this.commit, this.panel, this)
                        == suspended) {
                    return suspended;
                }
                break;
            case 1:
                // Rethrows a failure that openDocument hands back on resume, so the error reaches
                // whoever launched the coroutine.
                ResultKt.throwOnFailure(obj);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return Unit.INSTANCE;
    }
}
