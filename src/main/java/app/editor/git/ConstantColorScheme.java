package app.editor.git;

/**
 * Color source that returns its fixed color, ignoring the scheme passed in.
 */
public final class ConstantColorScheme implements t2.a_2 {
    public final int mode;
    public final int color;

    public ConstantColorScheme(int color, int mode) {
        this.mode = mode;
        this.color = color;
    }

    @Override
    public final int a(L2.a_2 scheme) {
        // Every mode resolves to the same fixed color
        switch (this.mode) {
            case 0:
                return this.color;
            case 1:
                return this.color;
            default:
                return this.color;
        }
    }
}
