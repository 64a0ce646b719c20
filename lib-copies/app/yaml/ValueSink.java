package app.yaml;

/**
 * Receives one node's entries; list entries arrive keyed by their index as text.
 */
public interface ValueSink {
    // Value is either a scalar or a nested sink created for a Map or List
    void putValue(Object value, String key);
}
