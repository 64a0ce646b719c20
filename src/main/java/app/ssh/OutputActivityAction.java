/*
 * Updates a session's activity marks each time its terminal produces output, and returns Unit so
 * Kotlin code can call it as a function. It reads the manager's active session id and uses the
 * manager's idleTimers map and scheduler to restart one idle timer per session on every call.
 */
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
    public final OpenSession session;
    public final String sessionId;
    public final SshSessionManager manager;

    public OutputActivityAction(OpenSession session, String sessionId, SshSessionManager manager) {
        this.session = session;
        this.sessionId = sessionId;
        this.manager = manager;
    }

    @Override
    public final Object invoke() {
        MutableStateFlow<Boolean> outputActive = session.outputActive;
        // Writes only on the change from false, so repeated output leaves the flow untouched.
        if (!outputActive.getValue()) {
            outputActive.setValue(Boolean.TRUE);
        }

        Object activeSessionKey = manager.activeSessionId.getValue();
        // A null active id never equals sessionId, so output while no session is in view counts as
        // unread.
        boolean isActive = sessionId.equals(activeSessionKey);

        boolean hasUnread = session.hasUnread;
        
        // Publishing only when hasUnread first turns on keeps steady background output from
        // republishing the tab list on every chunk.
        if (!isActive && !hasUnread) {
            session.hasUnread = true;
            manager.publishSessions();
        }

        ConcurrentHashMap<String, ScheduledFuture<?>> map = manager.idleTimers;
        Future<?> previousFuture = map.get(sessionId);
        // The previous timer is cancelled without interrupting it, so DispatchRunnable(13) runs
        // only after 2 seconds with no further output.
        if (previousFuture != null) {
            previousFuture.cancel(false);
        }

        DispatchRunnable markIdle = new DispatchRunnable(13, session);
        // put replaces the cancelled future, so the map holds at most one pending timer per
        // session.
        map.put(sessionId, manager.scheduler.schedule(markIdle, 2L, TimeUnit.SECONDS));

        return Unit.INSTANCE;
    }
}
