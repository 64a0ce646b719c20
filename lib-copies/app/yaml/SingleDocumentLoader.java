/*
 * Parses a YAML stream into a Map and rejects a stream that holds more than one document. It
 * builds a reader, parser and composer from one shared settings object, composes at most one root
 * node, and converts it with a constructor built from the same settings. Because load is
 * overridden, the inherited loadInto also applies this check.
 */
package app.yaml;

import C4.m_2;

import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;

import n1.n_2;

/**
 * Loader that accepts exactly one YAML document per stream.
 */
public final class SingleDocumentLoader extends YamlLoader {
    public static final SingleDocumentLoader instance2 = new SingleDocumentLoader();

    public static final K1.c_2 settings = new K1.c_2(
        new HashMap<>(), new m_2(2), new m_2(4), new m_2(3), new w4.b_2(),
        Optional.empty(), new f4.d_2(5));

    @Override
    public final Map load(final StringReader io) {
        final n_2 constructor = new n_2(settings);
        final H4.d_2 streamReader = new H4.d_2(settings, io);
        final F4.f_2 parser = new F4.f_2(settings, streamReader);
        final z4.b_2 composer = new z4.b_2(settings, parser);
        // If c(10) holds right after this first advance, no node is composed and node stays empty.
        parser.next();
        Optional node = Optional.empty();
        if (! parser.c(10)) {
            node = Optional.of(composer.next());
        }
        // A second document in the same stream is an error
        if (! parser.c(10)) {
            // This event is read only to pass its field a to the error thrown below.
            final C4.g_2 extraEvent = parser.next();
            throw new D4.a_2("expected a single document in the stream",
                    node.flatMap(new org.apache.sshd.common.keyprovider.a_2(21)), "but found another document", extraEvent.a,
                    null);
        }
        parser.next();
        Object document;
        // An empty stream, or a root whose b equals E4.g_2.g, goes to the handler registered in
        // a_3 instead of the constructor, and that handler receives null when there is no node.
        if (node.isPresent() && !E4.g_2.g.equals(((E4.c_2) node.get()).b)) {
            final E4.c_2 root = (E4.c_2) node.get();
            final HashSet nodeSet = (HashSet) constructor.c;
            final HashMap nodeMap = (HashMap) constructor.b;
            // Any runtime failure other than D4.f_2 is wrapped in D4.f_2, while D4.f_2 itself is
            // rethrown unchanged.
            try {
                document = constructor.c(root);
                constructor.h();
            } catch (D4.f_2 ex) {
                throw ex;
            } catch (RuntimeException ex) {
                throw new D4.f_2(ex);
            } finally {
                nodeMap.clear();
                nodeSet.clear();
            }
        } else {
            document = ((w4.a_2) ((HashMap) constructor.a_3).get(E4.g_2.g)).a((E4.c_2) node.orElse(null));
        }

        // The cast fails for a non-Map result such as a top-level list, while a null result passes
        // through as null.
        return (Map) document;
    }
}
