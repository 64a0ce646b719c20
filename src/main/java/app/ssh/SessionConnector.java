/*
 * The work moves connectionState through CONNECTING and AUTHENTICATING to CONNECTED, or to ERROR
 * with a message. After login it opens a shell channel, wraps it in a TerminalEmulator and
 * TerminalShell, and wires callbacks for disconnect, screen resize, title and output. It then
 * starts the read loop on the IO dispatcher and sends a startup line. State shared with the
 * manager is sessions, sessionOrder, activeSessionId, connectionState and errorMessage, all
 * written only after wiring is complete.
 */
package app.ssh;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

import terminal.ShellReadLoop;
import terminal.TerminalEmulator;
import terminal.TerminalShell;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import app.model.ConnectionProfile;
import app.model.ConnectionState;
import app.model.OpenSession;

import kotlinx.coroutines.CoroutineScope;

import android.util.Log;

import kotlin.text.StringsKt;
import kotlin.text.Charsets;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CoroutineStart;

import kotlin.ResultKt;

import org.apache.sshd.client.channel.ChannelShell;
import org.apache.sshd.client.future.ConnectFuture;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.client.session.ClientSessionCreator;
import org.apache.sshd.common.future.VerifiableFuture;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Opens an interactive shell session and registers it with the manager. Returns its OpenSession,
 * or rethrows after recording the error.
 */
public final class SessionConnector extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SshSessionManager manager;
    public final ConnectionProfile profile;
    public final String password;
    public final String privateKey;
    public final String passphrase;
    public final int columns;
    public final int rows;
    public final CoroutineScope scope;

    public SessionConnector(
        SshSessionManager manager,
        ConnectionProfile profile,
        String password,
        String privateKey,
        String passphrase,
        int columns,
        int rows,
        CoroutineScope scope,
        Continuation completion
    ) {
        super(2, completion);
        this.manager = manager;
        this.profile = profile;
        this.password = password;
        this.privateKey = privateKey;
        this.passphrase = passphrase;
        this.columns = columns;
        this.rows = rows;
        this.scope = scope;
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        CoroutineScope scopeContext = (CoroutineScope) receiver;
        Continuation continuation = (Continuation) completion;
        return ((SessionConnector) create(scopeContext, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        SessionConnector connector = new SessionConnector(this.manager, this.profile, this.password, this.privateKey, this.passphrase, this.columns, this.rows, this.scope, completion);
        return connector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The random id keys the entry in sessions and sessionOrder and is captured by
        // DisconnectAction and OutputActivityAction.
        String sessionId = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(sessionId, "toString(...)");

        this.manager.connectionState.setValue(ConnectionState.CONNECTING);
        // Clears the previous attempt's error so it is not shown while this one runs.
        this.manager.errorMessage.setValue(null);

        // Declared outside the try so the catch can close a session that was opened before the
        // failure.
        ClientSession session = null;
        try {
            ClientSessionCreator client = SshSessionManager.getClient(this.manager);
            VerifiableFuture connectFuture = client.connect(profile.username, profile.host, profile.port);
            // Connecting may take up to 15 seconds; verify throws on timeout and lands in the
            // catch.
            ConnectFuture future = (ConnectFuture) connectFuture.verify(15L, TimeUnit.SECONDS);
            session = future.getSession();
            Intrinsics.checkNotNull(session);
            // Runs on the fresh session before any identity is added or authentication starts.
            SshSessionManager.prepareSession(this.manager, session);

            this.manager.connectionState.setValue(ConnectionState.AUTHENTICATING);

            int ordinal = this.profile.authType.ordinal();

            // Ordinal 0 uses a password, with null sent as an empty string. Ordinal 1 uses a key
            // only when key text is given. Any other type throws.
            if (ordinal == 0) {
                String string = this.password;
                if (string == null) {
                    string = "";
                }
                session.addPasswordIdentity(string);
            } else if (ordinal == 1) {
                String privateKey = this.privateKey;
                if (privateKey != null) {
                    session.addPublicKeyIdentity(SshSessionManager.loadKeyPair(this.manager, privateKey, this.passphrase));
                }
            } else {
                throw new NoWhenBranchMatchedException();
            }

            // Authentication has a 15 second limit, and the shell is opened only after it
            // succeeds.
            session.auth().verify(15L, TimeUnit.SECONDS);

            ChannelShell shellChannel = session.createShellChannel();
            shellChannel.setPtyType("xterm-256color");
            shellChannel.setPtyColumns(this.columns);
            shellChannel.setPtyLines(this.rows);
            // Pixel sizes of zero are ignored by SSH servers, so only the column and row counts
            // size the terminal.
            shellChannel.setPtyWidth(0);
            shellChannel.setPtyHeight(0);

            // The channel must open within 10 seconds before the emulator and read loop are built.
            shellChannel.open().verify(10L, TimeUnit.SECONDS);

            TerminalEmulator emulator = new TerminalEmulator(this.columns, this.rows);
            TerminalShell shell = new TerminalShell(shellChannel, emulator, this.scope);
            ConnectionState connected = ConnectionState.CONNECTED;
            MutableStateFlow connectedFlow = StateFlowKt.MutableStateFlow(Boolean.TRUE);

            Function0 disconnectAction = new DisconnectAction(this.manager, sessionId);
            shell.onDisconnect = disconnectAction;

            // Kind 1 resizes the emulator between its full and visible row counts when this
            // listener fires.
            emulator.alternateScreenListener = new UiCallback(1, shell);

            // The read loop runs in the caller's scope on the IO dispatcher, and its job is kept
            // on the shell.
            Job readJob = BuildersKt.launch(this.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new ShellReadLoop(shell, null));
            shell.readJob = readJob;

            // Only one line is sent, and the startup command wins. For example, "htop" sends
            // "htop\n"; with a blank command and remotePath "/srv", "cd /srv\n" is sent.
            if (this.profile.startupCommand != null && !StringsKt.isBlank(this.profile.startupCommand)) {
                byte[] bytes = (this.profile.startupCommand + "\n").getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                shell.write(bytes);
            } else if (this.profile.remotePath != null && !StringsKt.isBlank(this.profile.remotePath)) {
                byte[] bytes = ("cd " + this.profile.remotePath + "\n").getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                shell.write(bytes);
            }

            String label = this.profile.name;
            // A blank profile name falls back to user@host; username "dev" on host "build01" gives
            // "dev@build01".
            if (StringsKt.isBlank(label)) {
                label = this.profile.username + "@" + this.profile.host;
            }

            MutableStateFlow titleFlow = StateFlowKt.MutableStateFlow(label);
            OpenSession openSession = new OpenSession(sessionId, this.profile.id, titleFlow, shell, connectedFlow);
            UiCallback titleCallback = new UiCallback(0, openSession);
            emulator.titleListener = titleCallback;

            Function0 outputAction = new OutputActivityAction(openSession, sessionId, this.manager);
            shell.onOutput = outputAction;

            // Registration comes last, after all callbacks and the read loop are in place.
            this.manager.sessions.put(sessionId, new SessionEntry(openSession, session));
            // sessionOrder is modified under its own lock.
            synchronized (this.manager.sessionOrder) {
                this.manager.sessionOrder.add(sessionId);
            }
            // The new session becomes active before the state turns CONNECTED and the list is
            // published.
            this.manager.activeSessionId.setValue(sessionId);
            this.manager.connectionState.setValue(connected);

            this.manager.publishSessions();

            return openSession;

        } catch (Exception e) {
            Log.e("SshSessionManager", "Connection failed", e);
            this.manager.connectionState.setValue(ConnectionState.ERROR);

            MutableStateFlow errorState = this.manager.errorMessage;
            String error = e.getMessage();
            // A null exception message is shown as "Connection failed".
            errorState.setValue(error == null ? "Connection failed" : error);
            // A session opened before the failure is closed, as the test connect does.
            if (session != null) {
                // Passing true asks Apache MINA SSHD to close the session immediately rather than
                // gracefully.
                session.close(true);
            }

            // sneakyThrow itself throws the original exception unwrapped; the throw keyword only
            // ends this path.
            throw sneakyThrow(e);
        }
    }

    /**
     * The cast to T has no runtime effect, so any exception, checked ones included, is rethrown as
     * it is without being declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
