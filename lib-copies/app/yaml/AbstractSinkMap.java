/*
 * Map-backed sink that stores each value under its key, and a repeated key replaces the earlier
 * value.
 */
package app.yaml;

import java.util.HashMap;

public abstract class AbstractSinkMap extends HashMap implements ValueSink {
    @Override
    public final void putValue(Object value, String key) {
        put(key, value);
    }
}
