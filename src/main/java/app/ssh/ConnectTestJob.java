/*
 * Coroutine body that tries an SSH login for a profile without keeping the session. It connects
 * through the manager's client, adds a password or key identity by auth type, authenticates and
 * reads the server version. Success yields a message string, and any exception is returned as the
 * result instead of being thrown, so callers tell the outcomes apart by type. create copies the
 * captured fields into a fresh instance bound to a new continuation, and invoke runs that copy
 * once from the start.
 */
package app.ssh;

import app.model.ConnectionProfile;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;

import org.apache.sshd.client.future.ConnectFuture;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.future.VerifiableFuture;

import java.util.concurrent.TimeUnit;

public final class ConnectTestJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SshSessionManager manager;
    public final ConnectionProfile profile;
    public final String password;
    public final String privateKey;
    public final String passphrase;

    public ConnectTestJob(SshSessionManager manager, ConnectionProfile profile,
                          String password, String privateKey, String passphrase, Continuation completion) {
        super(2, completion);
        this.manager = manager;
        this.profile = profile;
        this.password = password;
        this.privateKey = privateKey;
        this.passphrase = passphrase;
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        CoroutineScope scopeContext = (CoroutineScope) receiver;
        Continuation continuation = (Continuation) completion;
        return ((ConnectTestJob) create(scopeContext, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        ConnectTestJob job = new ConnectTestJob(this.manager, this.profile, this.password, this.privateKey, this.passphrase, completion);
        return job;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure rather than a value.
        ResultKt.throwOnFailure(result);
           ConnectionProfile profile = this.profile;
           Object outcome;
           try {
               VerifiableFuture connectFuture = SshSessionManager.getClient(this.manager).connect(profile.username, profile.host, profile.port);
               // verify waits at most 10 seconds and throws on timeout or connect failure, which
               // the outer catch turns into the result.
               ConnectFuture future = (ConnectFuture) connectFuture.verify(10L, TimeUnit.SECONDS);
               ClientSession session = future.getSession();
               try {
               // Ordinal 0 sends the password, with null sent as an empty string. Any type other
               // than 0 or 1 throws; that exception is caught below after the session is closed,
               // so it too comes back as the result.
               int ordinal = profile.authType.ordinal();
               switch (ordinal) {
                   case 0: {
                       String string = this.password;
                       if (string == null) {
                           string = "";
                       }
                       session.addPasswordIdentity(string);
                       break;
                   }
                   case 1: {
                       String privateKey = this.privateKey;
                       // With no private key no identity is added, so authentication has only what
                       // the session already holds.
                       if (privateKey != null) {
                           session.addPublicKeyIdentity(SshSessionManager.loadKeyPair(this.manager, privateKey, this.passphrase));
                       }
                       break;
                   }
                   default:
                       throw new NoWhenBranchMatchedException();
               }
                   // Authentication also has a 10 second limit; a rejected login throws here and
                   // becomes the returned exception.
                   session.auth().verify(10L, TimeUnit.SECONDS);
                   String serverVersion = session.getServerVersion();
                   // A null version gives "Connected successfully.\nServer: Unknown".
                   if (serverVersion == null) serverVersion = "Unknown";
                   outcome = "Connected successfully.\nServer: " + serverVersion;
               } finally {
                   // Errors from closing are dropped so they cannot replace the outcome already
                   // chosen.
                   try { session.close(); } catch (Exception ignore) {}
               }
           } catch (Exception e) {
            // Covers connect, timeout, key loading and authentication failures alike.
            outcome = e;
           }
           return outcome;
     }
}
