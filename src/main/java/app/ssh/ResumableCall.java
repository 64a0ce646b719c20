/*
 * Continuation frame for the manager's testConnection suspend call. On resume it stores the
 * result, sets the sign bit of state and re-enters testConnection with null arguments, passing
 * itself so that call continues from its saved point.
 */
package app.ssh;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumableCall extends ContinuationImpl {
    public Object result;
    public int state;
    public final SshSessionManager owner;

    public ResumableCall(SshSessionManager owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        Object outcome = this.owner.testConnection(null, null, null, null, this);
        if (outcome == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return outcome;
        }
        return outcome;
    }
}
