/*
 * Pairs a key with its target sink, and the value is filled in later.
 */
package app.yaml;

public final class NodeEntry {
    public final String key;
    public final ValueSink sink;
    public Object value;

    public NodeEntry(final String key_, final ValueSink sink_) {
        key = key_;
        sink = sink_;
    }
}
