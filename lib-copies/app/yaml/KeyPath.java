/*
 * Mutable list of path keys. Its iterator refuses removal, and its string form joins the keys with
 * slashes, so [a, 0] gives /a/0 and an empty path gives /.
 */
package app.yaml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.stream.Collectors;

public final class KeyPath extends ArrayList implements KeyPathIterable {
    @Override
    public final Iterator iterator() {
        return new ReadOnlyIterator(super.iterator());
    }

    @Override
    public final String toString() {
        return "/" + stream().map(Object::toString).collect(Collectors.joining("/"));
    }
}
