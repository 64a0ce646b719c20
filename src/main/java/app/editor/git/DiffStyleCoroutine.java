package app.editor.git;

import app.git.LineChangeStatus;

import com.sytator.ui.editor.EditorPanelView;

import io.github.rosemoe.sora.widget.CodeEditor;

import java.util.Map;
import java.util.Set;

/**
 * Applies per-line colors from a map of 1-based line numbers to change status.
 */
public final class DiffStyleCoroutine extends W2.g_2 implements d3.p_2 {
    public final EditorPanelView panel;
    public final Map lineKinds;

    public DiffStyleCoroutine(EditorPanelView panel, Map fileKinds, U2.c_2 continuation) {
        super(2, continuation);
        this.panel = panel;
        this.lineKinds = fileKinds;
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        m3.s_2 scope = (m3.s_2) obj;
        // Each call builds a fresh instance through j and runs it with the unit value.
        return ((DiffStyleCoroutine) j((U2.c_2) obj2, scope)).n(R2.k_2.a);
    }

    @Override
    public final U2.c_2 j(U2.c_2 continuation, Object obj) {
        return new DiffStyleCoroutine(this.panel, this.lineKinds, continuation);
    }

    @Override
    public final Object n(Object obj) {
        n4.a_2.o0(obj);
        Map fileKinds = this.lineKinds;
        EditorPanelView editorPanelView = this.panel;
        // The map is stored on the panel before styling, and the loop reads it back from there.
        editorPanelView.styleMap = fileKinds;
        CodeEditor editor = editorPanelView.editor;
        s2.e styles = editor.getStyles();
        if (styles != null) {
            // Called before the loop, so only this map's lines end up styled.
            styles.d();
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) editorPanelView.styleMap).entrySet()) {
                int line = ((Number) entry.getKey()).intValue();
                int color;
                switch (((LineChangeStatus) entry.getValue()).ordinal()) {
                    case 0:
                        color = -11613863;
                        break;
                    case 1:
                        color = -1720197;
                        break;
                    case 2:
                        color = -2076078;
                        break;
                    default:
                        // A status ordinal above 2 is rejected.
                        throw new R2.b_2();
                }
                ConstantColorScheme colorScheme = new ConstantColorScheme(color, 1);
                u2.c_2 style = new u2.c_2();
                // The map keys count lines from 1
                style.b = line - 1;
                style.e = colorScheme;
                styles.a(style);
            }
            // One redraw after all styles are added.
            editor.invalidate();
        }
        return R2.k_2.a;
    }
}
