package app.editor.git;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.EditorPanelBinding;
import app.ssh.UiCallback;

import com.sytator.ui.editor.EditorPanelView;

import java.util.List;

/**
 * Fills the log panel with the commit list, or reports an empty history.
 */
public final class ShowLogCoroutine extends W2.g_2 implements d3.p_2 {
    public final List commits;
    public final EditorPanelView panel;

    public ShowLogCoroutine(List list, EditorPanelView editorPanelView, U2.c_2 continuation) {
        super(2, continuation);
        this.commits = list;
        this.panel = editorPanelView;
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        m3.s_2 scope = (m3.s_2) obj;
        return ((ShowLogCoroutine) j((U2.c_2) obj2, scope)).n(R2.k_2.a);
    }

    @Override
    public final U2.c_2 j(U2.c_2 continuation, Object obj) {
        return new ShowLogCoroutine(this.commits, this.panel, continuation);
    }

    @Override
    public final Object n(Object obj) {
        n4.a_2.o0(obj);
        List list = this.commits;
        // An empty list shows an error instead of an empty panel.
        if (list.isEmpty()) {
            int marker = EditorPanelView.staticMarker;
            this.panel.showLoadError("Git Log", "No commits found");
        } else {
            EditorPanelBinding binding = this.panel.binding;
            binding.logPanel.setVisibility(0);
            // The log and diff panels share space, so showing one hides the other.
            binding.diffPanel.setVisibility(8);
            this.panel.getContext();
            // 1 is LinearLayoutManager.VERTICAL.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(1);
            RecyclerView recyclerView = binding.commitList;
            recyclerView.setLayoutManager(linearLayoutManager);
            UiCallback clickCallback = new UiCallback(4, this.panel);
            // A new adapter is set on every run, taking the list by reference.
            recyclerView.setAdapter(new CommitAdapter(list, clickCallback));
        }
        return R2.k_2.a;
    }
}
