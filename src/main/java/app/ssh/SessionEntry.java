package app.ssh;

import app.model.ProfileResult;

import org.apache.sshd.client.session.ClientSession;

/**
 * Links a session's UI state to the live SSH session it belongs to.
 */
public final class SessionEntry {
    public final ProfileResult profile;
    public final ClientSession session;

    public SessionEntry(ProfileResult state, ClientSession clientSession) {
        this.profile = state;
        this.session = clientSession;
    }
}
