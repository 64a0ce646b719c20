/*
 * Creation extras that start from another extras object's current entries, or from
 * EmptyCreationExtras.INSTANCE.
 */
package app.viewmodel;

import runtime.NullChecks;

public final class MutableCreationExtras extends CreationExtras {
    /**
     * The int argument is ignored.
     */
    public MutableCreationExtras(int i) {
        this(EmptyCreationExtras.INSTANCE);
    }

    public MutableCreationExtras(CreationExtras creationExtras) {
        super();
        NullChecks.checkNotNull(creationExtras, "initialExtras");
        this.map.putAll(creationExtras.map);
    }
}
