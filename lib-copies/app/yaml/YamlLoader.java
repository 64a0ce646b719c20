/*
 * Loads YAML text as a Map through a shared static parser, then replays it depth-first into sinks
 * made by a caller-supplied factory. loadInto creates the root sink, and emitNode recurses into
 * each map or list, creating a child sink, filling it, and only then storing it in its parent. One
 * KeyPath serves the whole walk and holds the keys from the root to the node being emitted.
 */
package app.yaml;

import java.io.StringReader;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import v1.n_2;

public class YamlLoader {
    public static final YamlLoader instance = new YamlLoader();

    public static final n_2 loader = new n_2(
        x1.e.f, n_2.g,
            Collections.emptyMap(), true,
            1, Collections.emptyList(), n_2.h, n_2.i_2, Collections.emptyList());

    // Pushes the key onto the path while the value (and any children) is emitted into the sink
    public static void emitNode(
        final SinkFactory sinkFactory, final KeyPath path,
        final ValueSink sink, final Object k, final Object v) {
        // Because the key is pushed before createChild, the factory sees a path ending in this
        // node's key, such as /a/0 for the first item of list a.
        path.add(k);
        if (v instanceof Map) {
            final Map map = (Map) v;
            final ValueSink subSink = sinkFactory.createChild(path, Map.class);
            for (final Map.Entry e : (Set<Map.Entry>) map.entrySet()) {
                emitNode(sinkFactory, path, subSink, e.getKey(), e.getValue());
            }
            // The child is stored only after all its entries have been emitted into it.
            sink.putValue(subSink, k.toString());
        } else if (v instanceof List) {
            final List list = (List) v;
            final ValueSink subSink = sinkFactory.createChild(path, List.class);
            for (int i = 0, len = list.size(); i < len; i++) {
                // List indices serve as keys, boxed as Integer in the path and turned into strings
                // when stored.
                emitNode(sinkFactory, path, subSink, i, list.get(i));
            }
            sink.putValue(subSink, k.toString());
        } else {
            sink.putValue(v, k.toString());
        }
        // Popping the key restores the path for the next sibling and for the caller.
        path.remove(path.size() - 1);
    }

    /**
     * loadInto calls this method virtually, so a subclass override such as SingleDocumentLoader's
     * decides how the text is parsed.
     */
    public Map load(final StringReader io) {
        return (Map) loader.a(io, new C1.a_2<>(Map.class));
    }

    public final ValueSink loadInto(final StringReader io, final SinkFactory sinkFactory) {
        final Map rootNode = load(io);
        final ValueSink sink = sinkFactory.createRoot();

        final KeyPath path = new KeyPath();
        for (final Map.Entry e : (Set<Map.Entry>) rootNode.entrySet()) {
            emitNode(sinkFactory, path, sink, e.getKey(), e.getValue());
        }

        return sink;
    }
}
