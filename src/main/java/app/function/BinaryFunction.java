/*
 * Two-argument function over untyped objects, extending Kotlin's Function marker interface.
 */
package app.function;

import kotlin.Function;

public interface BinaryFunction extends Function {
    Object apply(Object first, Object second);
}
