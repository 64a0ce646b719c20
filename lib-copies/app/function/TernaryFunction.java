/*
 * Three-argument function over untyped objects, also tagged as a TaggedMarker.
 */
package app.function;

import lambda.TaggedMarker;

public interface TernaryFunction extends TaggedMarker {
    Object apply(Object first, Object second, Object third);
}
