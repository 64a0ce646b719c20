/*
 * Passes hasNext and next through to the wrapped iterator but throws on remove, so code walking a
 * KeyPath cannot shrink it while iterating.
 */
package app.yaml;

import java.util.Iterator;

public final class ReadOnlyIterator implements Iterator {
    public final Iterator delegate;

    public ReadOnlyIterator(final Iterator delegate_) {
        delegate = delegate_;
    }

    @Override
    public final boolean hasNext() {
        return delegate.hasNext();
    }

    @Override
    public final Object next() {
        return delegate.next();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
