package app.function;

import lambda.TaggedMarker;

/**
 * Takes two arguments, and both the arguments and the result are untyped Objects.
 */
public interface BinaryFunction extends TaggedMarker {
    Object apply(Object first, Object second);
}
