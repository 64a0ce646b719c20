/*
 * Supplier that returns its stored value as is for kind 0 and passes it to GenericUtils.d for
 * other kinds. DeepCopy uses kind 0, so objects it cannot clone are shared rather than copied.
 */
package app.util;

import java.util.function.Supplier;

import org.apache.sshd.common.util.GenericUtils;

public final class ValueSupplier implements Supplier {
    public final int kind;
    public final Object value;

    public ValueSupplier(int i, Object obj) {
        this.kind = i;
        this.value = obj;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                return this.value;
            default:
                return GenericUtils.d(this.value);
        }
    }
}
