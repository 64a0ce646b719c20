/*
 * Immutable holder for a single int, usable as a TaggedMarker.
 */
package app.editor;

import tagging.TaggedMarker;

public final class TaggedValue implements TaggedMarker {

    public final int value;

    public TaggedValue(final int value) {
        this.value = value;
    }
}
