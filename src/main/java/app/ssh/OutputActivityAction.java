package app.ssh;

import kotlin.Unit;

import app.dispatch.DispatchRunnable;
import kotlin.jvm.functions.Function0;

import app.model.OpenSession;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.flow.MutableStateFlow;

/**
 * Runs on terminal output. It marks output active and flags unread output for a session that is
 * not in view. Sessions are published only when that flag first turns on.
 */
public final class OutputActivityAction implements Function0 {
    public final OpenSession state;
    public final String sessionId;
    public final SshSessionManager manager;

    public OutputActivityAction(OpenSession state, String sessionId, SshSessionManager manager) {
        this.state = state;
        this.sessionId = sessionId;
        this.manager = manager;
    }

    @Override
    public final Object invoke() {
        OpenSession state = this.state;
        MutableStateFlow outputActive = state.outputActive;
        if (!(Boolean) ((MutableStateFlow) outputActive).getValue()) {
            ((MutableStateFlow) outputActive).setValue(Boolean.TRUE);
        }

        SshSessionManager manager = this.manager;
        Object activeSessionKey = manager.activeSessionId.getValue();
        boolean isActive = sessionId.equals(activeSessionKey);

        boolean hasUnread = state.hasUnread;
        
        if (!isActive && !hasUnread) {
            state.hasUnread = true;
            manager.publishSessions();
        }

        ConcurrentHashMap map = manager.idleTimers;
        Future previousFuture = (ScheduledFuture) map.get(sessionId);
        // The previous timer is cancelled without interrupting it, so DispatchRunnable(13) runs
        // only after 2 seconds with no further output.
        if (previousFuture != null) {
            previousFuture.cancel(false);
        }

        DispatchRunnable r = new DispatchRunnable(13, state);
        TimeUnit unit = TimeUnit.SECONDS;
        map.put(sessionId, manager.scheduler.schedule(r, 2L, unit));

        return Unit.INSTANCE;
    }
}
