package app.ssh;

import app.coroutines.CoroutineSingletons;
import app.coroutines.impl.ContinuationImpl;

import app.lang.ResultBox;

/**
 * Continuation used to resume testConnection after it suspends.
 */
public final class ResumableCall extends ContinuationImpl {
    public Object result;
    public int state;
    public final ConnectionTester owner;

    public ResumableCall(ConnectionTester owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of state. testConnection is re-entered with only this continuation,
        // and every other argument is null.
        this.state |= Integer.MIN_VALUE;
        Object c = this.owner.testConnection(null, null, null, null, this);
        if (c == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return c;
        }
        return new ResultBox(c);
    }
}
