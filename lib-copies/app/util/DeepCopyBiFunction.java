/*
 * Map.replaceAll callback that swaps each value for its deep copy, sharing the caller's identity
 * map with DeepCopy.deepCopy.
 */
package app.util;

import java.util.IdentityHashMap;
import java.util.function.BiFunction;

public final class DeepCopyBiFunction implements BiFunction {
    public final IdentityHashMap copies;

    public DeepCopyBiFunction(IdentityHashMap identityHashMap) {
        this.copies = identityHashMap;
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        IdentityHashMap identityHashMap = this.copies;
        // Null values stay null, since deepCopy needs a non-null object.
        if (obj2 == null) {
            return null;
        }
        return DeepCopy.deepCopy(obj2, identityHashMap);
    }
}
