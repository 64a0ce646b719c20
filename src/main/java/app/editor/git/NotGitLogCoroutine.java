package app.editor.git;

import com.sytator.ui.editor.EditorPanelView;

/**
 * Reports in the panel that a log was asked for outside a git repository.
 */
public final class NotGitLogCoroutine extends W2.g_2 implements d3.p_2 {
    public final EditorPanelView panel;

    public NotGitLogCoroutine(EditorPanelView panel, U2.c_2 continuation) {
        super(2, continuation);
        this.panel = panel;
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        m3.s_2 scope = (m3.s_2) obj;
        return ((NotGitLogCoroutine) j((U2.c_2) obj2, scope)).n(R2.k_2.a);
    }

    @Override
    public final U2.c_2 j(U2.c_2 continuation, Object obj) {
        return new NotGitLogCoroutine(this.panel, continuation);
    }

    @Override
    public final Object n(Object obj) {
        n4.a_2.o0(obj);
        int marker = EditorPanelView.staticMarker;
        EditorPanelView editorPanelView = this.panel;
        // Shown through the panel's load-error view instead of the log.
        editorPanelView.showLoadError("Git Log", "Not a git repository");
        return R2.k_2.a;
    }
}
