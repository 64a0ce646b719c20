/*
 * Deep-copies lists, sets, maps, arrays and cloneable objects, carrying one IdentityHashMap
 * through the whole recursion to map each original to its copy. deepCopy makes a shallow copy
 * through tryClone, records it, and only then copies the contents, so shared or cyclic references
 * all resolve to one copy. DeepCopyUnaryOperator and DeepCopyBiFunction bring that same map back
 * into deepCopy from replaceAll.
 */
package app.util;

import factories.SetFactory;

import functions.OptionalLookup;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import suppliers.CopySupplier;

public abstract class DeepCopy {
    public static final WeakHashMap cloneMethodCache;

    static {
        cloneMethodCache = new WeakHashMap();
    }

    /**
     * object must be non-null, because the type tests end in getClass(). Example: a list that
     * contains itself is cloned and recorded, then replaceAll meets the list again and gets the
     * copy back from the map.
     */
    public static Object deepCopy(Object object, IdentityHashMap identityHashMap) {
        Object existing = identityHashMap.get(object);
        if (existing != null) {
            return existing;
        }
        if (object instanceof List) {
            List list = (List) object;
            List copy = (List) tryClone(list, new CopySupplier(1, list));
            identityHashMap.put(list, copy);
            copy.replaceAll(new DeepCopyUnaryOperator(identityHashMap));
            return copy;
        }
        if (object instanceof Set) {
            Set set = (Set) object;
            Set copy = (Set) tryClone(set, new SetFactory(3));
            identityHashMap.put(set, copy);
            // The clone still holds the original elements and Set has no replaceAll, so it is
            // emptied and refilled.
            copy.clear();
            for (Object element : set) {
                copy.add(element == null ? null : deepCopy(element, identityHashMap));
            }
            return copy;
        }
        if (object instanceof Map) {
            Map map = (Map) object;
            Map copy = (Map) tryClone(map, new CopySupplier(2, map));
            identityHashMap.put(map, copy);
            // Only values are deep-copied; keys stay the original objects.
            copy.replaceAll(new DeepCopyBiFunction(identityHashMap));
            return copy;
        }
        if (object.getClass().isArray()) {
            int length = Array.getLength(object);
            Object copy = Array.newInstance(object.getClass().getComponentType(), length);
            identityHashMap.put(object, copy);
            for (int i = 0; i < length; ++i) {
                // Primitive elements come back boxed, pass through unchanged, and Array.set
                // unboxes them again.
                Object element = Array.get(object, i);
                Array.set(copy, i, element == null ? null : deepCopy(element, identityHashMap));
            }
            return copy;
        }
        // Other objects: the clone is recorded and returned, so every reference to the object shares one copy.
        Object copy = tryClone(object, new ValueSupplier(0, object));
        identityHashMap.put(object, copy);
        return copy;
    }

    public static Object tryClone(Object object, Supplier supplier) {
        if (object instanceof Cloneable) {
            try {
                // Falls back to the supplier when the class is not Cloneable, when its cached
                // Optional is empty, or when anything here throws.
                Optional optional = (Optional) cloneMethodCache.computeIfAbsent(object.getClass(), new OptionalLookup(10));
                if (optional.isPresent()) {
                    return ((Method) optional.get()).invoke(object, null);
                }
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return supplier.get();
    }
}
