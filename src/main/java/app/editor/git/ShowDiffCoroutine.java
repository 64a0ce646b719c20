package app.editor.git;

import app.databinding.EditorPanelBinding;
import app.git.DiffLineKind;

import com.sytator.ui.editor.EditorPanelView;

import io.github.rosemoe.sora.widget.CodeEditor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a unified diff into plain file text in the editor plus a map of changed lines.
 */
public final class ShowDiffCoroutine extends W2.g_2 implements d3.p_2 {
    public final String path;
    public final EditorPanelView panel;

    public ShowDiffCoroutine(String path, EditorPanelView panel, U2.c_2 continuation) {
        super(2, continuation);
        this.path = path;
        this.panel = panel;
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        m3.s_2 scope = (m3.s_2) obj;
        return ((ShowDiffCoroutine) j((U2.c_2) obj2, scope)).n(R2.k_2.a);
    }

    @Override
    public final U2.c_2 j(U2.c_2 continuation, Object obj) {
        return new ShowDiffCoroutine(path, this.panel, continuation);
    }

    @Override
    public final Object n(Object obj) {
        n4.a_2.o0(obj);
        // The field named path holds the diff text parsed here.
        String diff = path;
        boolean z = l3.h_2.G(diff);
        EditorPanelView editorPanelView = this.panel;
        if (z) {
            int marker = EditorPanelView.staticMarker;
            editorPanelView.showLoadError("Git Diff", "No changes (file matches HEAD)");
        } else {
            int marker = EditorPanelView.staticMarker;
            Map diffLines = new LinkedHashMap();
            ArrayList pureLines = new ArrayList();
            int lineIndex = 0;
            for (String line : (List<String>) l3.h_2.J(diff)) {
                // Headers and markers are left out of the shown text
                if (!l3.p_2.A(line, "@@") && !l3.p_2.A(line, "diff ") && !l3.p_2.A(line, "index ") && !l3.p_2.A(line, "---")
                        && !l3.p_2.A(line, "+++") && !l3.p_2.A(line, "\\")) {
                    if (l3.p_2.A(line, "-")) {
                        String content = line.substring(1);
                        pureLines.add(content);
                        diffLines.put(lineIndex, DiffLineKind.DELETED);
                    } else if (l3.p_2.A(line, "+")) {
                        String content = line.substring(1);
                        pureLines.add(content);
                        diffLines.put(lineIndex, DiffLineKind.ADDED);
                    } else {
                        // Context lines lose one leading space; other lines are kept as they are.
                        if (l3.p_2.A(line, " ")) {
                            line = line.substring(1);
                        }
                        pureLines.add(line);
                    }
                    lineIndex++;
                }
            }
            String plainText = S2.j.E0(pureLines, "\n", null, null, null, 62);
            // A diff with only headers or context has no changed lines and counts as no changes.
            if (diffLines.isEmpty()) {
                editorPanelView.showLoadError("Git Diff", "No changes (file matches HEAD)");
            } else {
                CodeEditor editor = editorPanelView.editor;
                String currentPlainText = editor.getText().toString();
                editorPanelView.unusedFlag = true;
                // Set around setText so the text-change callback does not write the diff into the
                // open file.
                editorPanelView.isUpdatingText = true;
                editor.setText(plainText);
                // The diff view is read-only.
                editor.setEditable(false);
                editorPanelView.isUpdatingText = false;
                // Set before the task is posted, since the task reads styleState and needs
                // unusedFlag to be true.
                editorPanelView.styleState = diffLines;
                // The highlight is applied 300 ms later by EditorRefreshTask mode 0.
                editorPanelView.postDelayed(new EditorRefreshTask(editorPanelView, 0), 300L);
                EditorPanelBinding binding = editorPanelView.binding;
                binding.editorContainer.setAlpha(1.0f);
                binding.emptyView.setVisibility(8);
                // "main.c" becomes "main.c [DIFF]".
                String title = A.i.v(editorPanelView.currentKey, " [DIFF]");
                binding.fileTitle.setText(title);
            }
        }
        return R2.k_2.a;
    }
}
