package app.ssh;

import app.lang.UnitValue;
import app.lang.UnmatchedBranchException;

import terminal.ShellReadLoop;
import terminal.TerminalEmulator;
import terminal.TerminalSizeListener;

import app.function.BinaryFunction;
import app.function.Listener;
import app.coroutines.context.Continuation;
import app.coroutines.impl.SuspendLambda;

import app.model.ConnectionProfile;
import app.model.ConnectionState;
import app.model.ProfileResult;

import app.scope.SessionScope;

import android.util.Log;

import app.text.Strings;
import app.text.TextCharsets;

import app.async.BuildersKt;
import app.async.DispatcherPool;
import app.async.JobSupport;
import app.async.ScopeContext;

import app.internal.ReflectionAccessor;

import org.apache.sshd.client.channel.ChannelShell;
import org.apache.sshd.client.future.ConnectFuture;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.client.session.ClientSessionCreator;
import org.apache.sshd.common.future.VerifiableFuture;

import app.flow.StateFlowHolder;
import app.flow.StateFlows;

import app.checks.NullChecks;

import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Opens an interactive shell session and registers it with the manager. Returns its ProfileResult,
 * or rethrows after recording the error.
 */
public final class SessionConnector extends SuspendLambda implements BinaryFunction {
    public final SshSessionManager manager;
    public final ConnectionProfile profile;
    public final String password;
    public final String keyPath;
    public final String extra;
    public final int columns;
    public final int rows;
    public final SessionScope scope;

    public SessionConnector(
        SshSessionManager manager,
        ConnectionProfile connectionProfile,
        String password,
        String keyPath,
        String extra,
        int columns,
        int rows,
        SessionScope scope,
        Continuation completion
    ) {
        super(2, completion);
        this.manager = manager;
        this.profile = connectionProfile;
        this.password = password;
        this.keyPath = keyPath;
        this.extra = extra;
        this.columns = columns;
        this.rows = rows;
        this.scope = scope;
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        ScopeContext scopeContext = (ScopeContext) obj;
        Continuation continuation = (Continuation) obj2;
        return ((SessionConnector) create(continuation, scopeContext)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation completion, Object obj) {
        SessionConnector connector = new SessionConnector(this.manager, this.profile, this.password, this.keyPath, this.extra, this.columns, this.rows, this.scope, completion);
        return connector;
    }

    @Override
    public final Object invokeSuspend(Object p0) {
        ReflectionAccessor.throwOnFailure(p0);
        // Each connection attempt gets a new random id, which keys the sessions map, the order
        // list and the idle timers.
        String sessionId = UUID.randomUUID().toString();
        NullChecks.checkExpression(sessionId, "toString(...)");

        // Shows connecting and clears the previous error before any network work.
        this.manager.connectionState.setValue(ConnectionState.CONNECTING);
        this.manager.errorMessage.setValue(null);

        try {
            ClientSessionCreator client = SshSessionManager.getClient(this.manager);
            ConnectionProfile connectionProfile = this.profile;
            VerifiableFuture connectFuture = client.connect(connectionProfile.username, connectionProfile.host, connectionProfile.port);
            // Waits at most 15 seconds to connect and 15 to authenticate; the shell channel gets
            // 10.
            ConnectFuture future = (ConnectFuture) connectFuture.verify(15L, TimeUnit.SECONDS);
            ClientSession session = future.getSession();
            NullChecks.checkNotNull(session);
            // Done before any identity is added or authentication starts.
            SshSessionManager.prepareSession(this.manager, session);

            this.manager.connectionState.setValue(ConnectionState.AUTHENTICATING);
            Objects.toString(this.profile.authType);

            int ordinal = this.profile.authType.ordinal();

            // Ordinal 0 uses a password, with null sent as an empty string. Ordinal 1 uses a key
            // only when a path is given. Any other type throws.
            if (ordinal == 0) {
                String string = this.password;
                if (string == null) {
                    string = "";
                }
                session.addPasswordIdentity(string);
            } else if (ordinal == 1) {
                String keyPath = this.keyPath;
                if (keyPath != null) {
                    session.addPublicKeyIdentity(SshSessionManager.loadKeyPair(this.manager, keyPath));
                }
            } else {
                throw new UnmatchedBranchException();
            }

            session.auth().verify(15L, TimeUnit.SECONDS);

            ChannelShell shellChannel = session.createShellChannel();
            shellChannel.setPtyType("xterm-256color");
            // The PTY gets the requested character grid, and the pixel size is left at 0. The
            // emulator below uses the same grid.
            shellChannel.setPtyColumns(this.columns);
            shellChannel.setPtyLines(this.rows);
            shellChannel.setPtyWidth(0);
            shellChannel.setPtyHeight(0);

            shellChannel.open().verify(10L, TimeUnit.SECONDS);

            TerminalEmulator newClient = new TerminalEmulator(this.columns, this.rows);
            TerminalSizeListener terminalSizeListener = new TerminalSizeListener(shellChannel, newClient, this.scope);
            ConnectionState connected = ConnectionState.CONNECTED;
            StateFlowHolder connectedFlow = StateFlows.create(connected);

            Listener listener = new DisconnectAction(this.manager, sessionId);
            terminalSizeListener.onDisconnect = listener;

            // Mode changes resize the emulator and the PTY through the listener.
            newClient.onModeChanged = new UiCallback(1, terminalSizeListener);

            // The read loop starts before any startup input is written, so output from that input
            // is read.
            JobSupport launch = BuildersKt.launch(this.scope, DispatcherPool.background, null, new ShellReadLoop(terminalSizeListener, null), 2);
            terminalSizeListener.readJob = launch;

            // A startup command wins over the initial directory, and only one of them is sent. The
            // appended newline makes the shell run it.
            if (this.profile.startupCommand != null && !Strings.isBlank(this.profile.startupCommand)) {
                byte[] bytes = (this.profile.startupCommand + "\n").getBytes(TextCharsets.UTF_8);
                NullChecks.checkExpression(bytes, "getBytes(...)");
                terminalSizeListener.write(bytes);
            } else if (this.profile.initialDirectory != null && !Strings.isBlank(this.profile.initialDirectory)) {
                byte[] bytes2 = ("cd " + this.profile.initialDirectory + "\n").getBytes(TextCharsets.UTF_8);
                NullChecks.checkExpression(bytes2, "getBytes(...)");
                terminalSizeListener.write(bytes2);
            }

            String label = this.profile.name;
            if (Strings.isBlank(label)) {
                label = this.profile.username + "@" + this.profile.host;
            }

            StateFlowHolder titleFlow = StateFlows.create(label);
            ProfileResult state = new ProfileResult(sessionId, this.profile.id, titleFlow, terminalSizeListener, connectedFlow);
            UiCallback titleCallback = new UiCallback(0, state);
            newClient.onTitleChanged = titleCallback;

            Listener listener2 = new IdleTimeoutAction(state, sessionId, this.manager);
            terminalSizeListener.onOutput = listener2;

            // The session is put in the map before it is made active, so observers of the active
            // id can find it. The order list is changed only under its own lock.
            this.manager.sessions.put(sessionId, new SessionEntry(state, session));
            synchronized (this.manager.sessionOrder) {
                this.manager.sessionOrder.add(sessionId);
            }
            this.manager.activeSessionId.setValue(sessionId);
            this.manager.connectionState.setValue(connected);

            this.manager.publishSessions();

            this.manager.sessions.size();
            return state;

        } catch (Exception e) {
            // On any failure the state shows ERROR and the message falls back to a fixed text when
            // the exception has none. The exception is then rethrown.
            Log.e("SshSessionManager", "Connection failed", e);
            this.manager.connectionState.setValue(ConnectionState.ERROR);

            StateFlowHolder errorState = this.manager.errorMessage;
            String error = e.getMessage();
            errorState.setValue(error == null ? "Connection failed" : error);

            throw e;
        }
    }
}
