/*
 * Creates the root sink and one child sink for each nested map or list found during a walk.
 */
package app.yaml;

public interface SinkFactory {
    ValueSink createRoot();

    ValueSink createChild(KeyPathIterable path, Class mapOrList);
}
