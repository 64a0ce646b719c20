/*
 * Holds the ClassKey that ViewModelFactory compares against a requested model class.
 */
package app.viewmodel;

import runtime.ClassKey;

public final class ViewModelInitializer {
    public final ClassKey key;

    public ViewModelInitializer(ClassKey classKey) {
        this.key = classKey;
    }
}
