/*
 * Serializable set of fixed editor defaults; every field except wrapLines is final, so wrapLines
 * is the only setting that can change on an instance.
 */
package app.editor;

import java.io.Serializable;

import registry.CacheHelper;

public final class EditorSettings implements Serializable {

    public final boolean antialias = true;
    public final boolean autoIndent = true;
    public final boolean autoComplete = true;
    public boolean wrapLines = true;
    public final boolean highlight = true;
    public final boolean lineHighlight = true;
    public final boolean showLineNumbers = true;
    public final boolean showWhitespace = true;
    public final boolean showRuler = true;
    public final boolean smoothScroll = true;
    public final boolean kineticScroll = true;
    public final boolean cursorBlink = true;
    public final boolean showCursor = true;
    public final boolean softKeyboard = true;
    public final boolean selectionHandles = true;
    public final boolean matchBrackets = true;
    public final boolean keepSelection = true;
    public final boolean undoEnabled = true;
    public final boolean spellCheck = true;
    public final boolean readOnlyHint = true;
    public final int tabSize = 1;
    public final int indentWidth = 2;
    public final float fontScale = 0.7f;
    public final float zoomStep = 5.0f;
    public final float lineSpacing = 0.13f;
    public final float lineHeightScale = 1.2f;
    public final long largeFileSize = 70_000_000L;
    public final int largeLineCount = 500_000;
    /**
     * 512 * 1024 evaluates to 524,288.
     */
    public final int undoLimit = 512 * 1024;
    /**
     * Each instance builds its own CacheHelper with a null config. Serializing the settings also
     * serializes this field, so writing throws NotSerializableException unless CacheHelper is
     * serializable.
     */
    public final CacheHelper scratch = new CacheHelper((CacheConfig) null);

}
