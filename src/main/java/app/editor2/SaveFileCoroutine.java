/*
 * Wraps EditorViewModel.saveFile as a coroutine body with two states: label 0 starts the save, and
 * label 1 resumes after it suspended. invoke and create give each run a fresh copy holding the
 * same view model and file, so each running copy has its own label. The body always finishes with
 * Unit.
 */
package app.editor2;

import app.model.FileEntry;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Saves one file through the view model: writes it by SFTP, then marks its tab saved.
 */
public final class SaveFileCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final EditorViewModel viewModel;
    public final FileEntry file;
    public int label;

    public SaveFileCoroutine(EditorViewModel viewModel, FileEntry file, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
        this.file = file;
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        return ((SaveFileCoroutine) create(receiver, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SaveFileCoroutine(this.viewModel, this.file, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (this.label) {
            case 0:
                ResultKt.throwOnFailure(obj);
                // label moves to 1 before the call, so a resume after suspension lands in case 1
                // instead of saving again.
                this.label = 1;
                // saveFile reports write failures through errorMessage itself, so a failed save
                // still completes this coroutine normally.
                if (this.viewModel.saveFile(this.file, this) == suspended) {
                    return suspended;
                }
                break;
            case 1:
                // Rethrows a failure handed back on resume, so it reaches whoever launched the
                // save.
                ResultKt.throwOnFailure(obj);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return Unit.INSTANCE;
    }
}
