/*
 * Zero-argument callback that disconnects one session by id through the manager and returns Unit;
 * SessionConnector installs it as the shell's disconnect handler.
 */
package app.ssh;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class DisconnectAction implements Function0 {
    public final SshSessionManager manager;
    public final String sessionId;

    public DisconnectAction(SshSessionManager manager, String sessionId) {
        this.manager = manager;
        this.sessionId = sessionId;
    }

    @Override
    public final Object invoke() {
        this.manager.disconnect(this.sessionId);
        return Unit.INSTANCE;
    }
}
