/*
 * Packs several unrelated one-argument calls into a single Function type, with kind, fixed at
 * construction, choosing which call apply makes. Each call combines the captured target field with
 * the argument apply receives. The default branch is a small cache in front of grammar loading and
 * is guarded by the registry's own monitor.
 */
package app.dispatch;

import S3.e;

import b4.g_2;

import java.io.InterruptedIOException;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

import org.apache.sshd.agent.unix.UnixAgentFactory;
import org.apache.sshd.client.auth.password.PasswordIdentityProvider;
import org.apache.sshd.common.channel.ChannelFactory;
import org.apache.sshd.common.future.AbstractSshFuture;
import org.apache.sshd.common.future.DefaultSshFuture;
import org.apache.sshd.common.session.SessionContext;

public final class DispatchFunction implements Function {
    public final int kind;

    public final Object target;

    public DispatchFunction(int kind, Object target) {
        this.kind = kind;

        this.target = target;
    }

    /**
     * The parameter shadows the field, so inside apply target is the argument and this.target is
     * the captured object. Casts throw ClassCastException if the pair does not match the kind.
     */
    @Override
    public final Object apply(Object target) {
        switch (kind) {
            case 0: {
                return UnixAgentFactory.a((UnixAgentFactory) this.target, (ChannelFactory) target);
            }
            case 1: {
                return AbstractSshFuture.L((InterruptedIOException) this.target, (String) target);
            }
            case 2: {
                return AbstractSshFuture.K((TimeoutException) this.target, (String) target);
            }
            // Here the argument comes first and the captured Throwable second, the reverse of the
            // two cases above.
            case 3: {
                return AbstractSshFuture.J((String) target, (Throwable) this.target);
            }
            case 4: {
                return DefaultSshFuture.M((InterruptedException) this.target, (String) target);
            }
            case 5: {
                return ((g_2) this.target).b((String) target);
            }
            // The roles are swapped: the argument is the provider and the captured object is the
            // session context.
            case 6: {
                return PasswordIdentityProvider.c((PasswordIdentityProvider) target, (SessionContext) this.target);
            }
            case 7: {
                return ((Properties) this.target).get((String) target);
            }
            // Every kind outside 0 to 7, including negative values, ends up in this branch.
            default: {
                registry.GrammarRegistry grammars = (registry.GrammarRegistry) this.target;
                z2.a_2 definition = (z2.a_2) target;
                // The check, the load and both map updates run under one lock, so two calls on the
                // same registry cannot interleave between finding no alias and recording one.
                synchronized (grammars) {
                    R3.a_2 grammar;
                    // A known alias short-circuits only when d is set, and then the result comes
                    // from the registry's reader rather than from a fresh load.
                    if (((LinkedHashMap) grammars.aliases).containsKey(definition.a)
                            && (definition.d != null)) {
                        return ((e4.a_2) grammars.reader).a(definition.d, null, null);
                    }
                    grammar = grammars.loadGrammar(definition);
                    // When d is null the grammar is loaded on every call and nothing is recorded,
                    // so later calls with the same definition load again.
                    if (definition.d != null) {
                        ((LinkedHashMap) grammars.aliases).put(definition.a, definition.d);
                        ((LinkedHashMap) grammars.scopes).put(((e) grammar).a, definition);
                    }
                    return grammar;
                }

            }
        }
    }
}
