package terminal;

import java.io.InputStream;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.JobKt;

/**
 * Reads the shell's output into the emulator in chunks of at most 8192 bytes, calling onOutput
 * after each. End of stream or a read error ends the session through onDisconnect, unless the
 * loop was cancelled.
 */
public final class ShellReadLoop extends SuspendLambda implements Function2<Object, Object, Object> {
    public final TerminalShell shell;

    public ShellReadLoop(TerminalShell shell, Continuation<Object> completion) {
        super(2, completion);
        this.shell = shell;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ShellReadLoop) (Continuation) create(scope, (Continuation<?>) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation) new ShellReadLoop(shell, (Continuation<Object>) completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        byte[] buffer = new byte[8192];
        try {
            InputStream in = shell.channel.getInvertedOut();
            int n;
            while ((n = in.read(buffer)) >= 0) {
                if (n > 0) {
                    shell.emulator.write(n, buffer);
                    if (shell.onOutput != null) shell.onOutput.invoke();
                }
            }
        } catch (Exception e) {
            // A closed or broken channel ends the session below.
        }
        if (JobKt.isActive(getContext()) && shell.onDisconnect != null) shell.onDisconnect.invoke();
        return Unit.INSTANCE;
    }
}
