/*
 * Pairs an open session's UI state with its SSH client session, as stored in the manager's
 * sessions map.
 */
package app.ssh;

import app.model.OpenSession;

import org.apache.sshd.client.session.ClientSession;

public final class SessionEntry {
    public final OpenSession profile;
    public final ClientSession session;

    public SessionEntry(OpenSession state, ClientSession clientSession) {
        this.profile = state;
        this.session = clientSession;
    }
}
