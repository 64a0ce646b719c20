/*
 * Holds the workspace panel layout as six mutable fields and gives it value semantics. Two
 * instances are equal when every field matches, the hash mixes the same fields with the multiplier
 * 31, and toString lists them by name. Because the fields are mutable, changing one after storing
 * the object in a hash-based collection changes its hash.
 */
package app.workspace;

import util.HashCodes;

import kotlin.jvm.internal.Intrinsics;

public final class LayoutState {
    public float fileTreeWidthRatio;
    public float editorHeightRatio;
    public boolean fileTreeVisible;
    public boolean editorVisible;
    public String activePanel;
    public boolean showingEditor;

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LayoutState)) {
            return false;
        }
        LayoutState other = (LayoutState) o;
        // Float.compare counts NaN as equal to itself and tells 0.0 from -0.0, matching the
        // bit-based Float.hashCode so equal objects hash alike.
        if (Float.compare(fileTreeWidthRatio, other.fileTreeWidthRatio) != 0) {
            return false;
        }
        if (Float.compare(editorHeightRatio, other.editorHeightRatio) != 0) {
            return false;
        }
        if (fileTreeVisible != other.fileTreeVisible) {
            return false;
        }
        if (editorVisible != other.editorVisible) {
            return false;
        }
        if (!Intrinsics.areEqual(activePanel, other.activePanel)) {
            return false;
        }
        return showingEditor == other.showingEditor;
    }

    @Override
    public final int hashCode() {
        int result = Float.hashCode(fileTreeWidthRatio) * 31;
        result = (Float.hashCode(editorHeightRatio) + result) * 31;
        result = (Boolean.hashCode(fileTreeVisible) + result) * 31;
        result = HashCodes.addHash((Boolean.hashCode(editorVisible) + result) * 31, activePanel, 31);
        return Boolean.hashCode(showingEditor) + result;
    }

    @Override
    public final String toString() {
        return "LayoutState(fileTreeWidthRatio=" + fileTreeWidthRatio + ", editorHeightRatio=" + editorHeightRatio
                + ", fileTreeVisible=" + fileTreeVisible + ", editorVisible=" + editorVisible + ", activePanel="
                + activePanel + ", showingEditor=" + showingEditor + ")";
    }
}
