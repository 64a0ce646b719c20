package app.yaml;

// Iterable over the keys and list indices leading to the current node
public interface KeyPathIterable extends Iterable {
}
