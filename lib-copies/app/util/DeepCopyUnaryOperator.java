/*
 * List.replaceAll callback that swaps each element for its deep copy, sharing the caller's
 * identity map with DeepCopy.deepCopy.
 */
package app.util;

import java.util.IdentityHashMap;
import java.util.function.UnaryOperator;

public final class DeepCopyUnaryOperator implements UnaryOperator {
    public final IdentityHashMap copies;

    public DeepCopyUnaryOperator(IdentityHashMap identityHashMap) {
        this.copies = identityHashMap;
    }

    @Override
    public final Object apply(Object obj) {
        IdentityHashMap identityHashMap = this.copies;
        // Null elements stay null, since deepCopy needs a non-null object.
        if (obj == null) {
            return null;
        }
        return DeepCopy.deepCopy(obj, identityHashMap);
    }
}
