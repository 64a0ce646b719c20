/*
 * Turns a unified diff into read-only editor content with per-line change marks. invokeSuspend
 * drops header and marker lines and strips the one-character prefix from the rest. For each kept
 * line it records whether the line was removed or added, keyed by its index in the new text. When
 * at least one line changed, it sets the text, locks the editor, stores the kinds in diffLineKinds
 * and posts EditorRefreshTask mode 0 to draw them; a blank diff, or one with no changed lines,
 * shows the "No changes" message instead.
 */
package app.editor.git;

import android.view.View;
import app.databinding.EditorPanelBinding;
import app.git.DiffLineKind;

import com.sytator.ui.editor.EditorPanelView;

import io.github.rosemoe.sora.widget.CodeEditor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.text.StringsKt;

public final class ShowDiffCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String diffText;
    public final EditorPanelView panel;

    public ShowDiffCoroutine(String diffText, EditorPanelView panel, Continuation continuation) {
        super(2, continuation);
        this.diffText = diffText;
        this.panel = panel;
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        CoroutineScope scope = (CoroutineScope) receiver;
        return ((ShowDiffCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ShowDiffCoroutine(diffText, this.panel, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // isBlank is true both for empty text and for text made only of whitespace, so both skip
        // parsing.
        boolean blank = StringsKt.isBlank(diffText);
        EditorPanelView editorPanelView = this.panel;
        if (blank) {
            editorPanelView.showLoadError("Git Diff", "No changes (file matches HEAD)");
        } else {
            Map diffLines = new LinkedHashMap();
            ArrayList pureLines = new ArrayList();
            // lineIndex counts only kept lines, so it equals that line's number in plainText,
            // counted from 0.
            int lineIndex = 0;
            // For example, the lines "@@ -1 +1 @@", "-a", "+b" and " c" become the text a, b, c
            // with kinds {0: DELETED, 1: ADDED}.
            for (String line : (List<String>) StringsKt.lines(diffText)) {
                // Headers and markers are left out of the shown text
                if (!line.startsWith("@@") && !line.startsWith("diff ") && !line.startsWith("index ") && !line.startsWith("---")
                        && !line.startsWith("+++") && !line.startsWith("\\")) {
                    if (line.startsWith("-")) {
                        String content = line.substring(1);
                        pureLines.add(content);
                        diffLines.put(lineIndex, DiffLineKind.DELETED);
                    } else if (line.startsWith("+")) {
                        String content = line.substring(1);
                        pureLines.add(content);
                        diffLines.put(lineIndex, DiffLineKind.ADDED);
                    } else {
                        // Context lines lose their leading space; a line with no prefix, such as
                        // an empty one, is kept as it is.
                        if (line.startsWith(" ")) {
                            line = line.substring(1);
                        }
                        pureLines.add(line);
                    }
                    lineIndex++;
                }
            }
            // Removed and added lines both appear in the joined text, each on its own line.
            String plainText = String.join("\n", pureLines);
            if (diffLines.isEmpty()) {
                editorPanelView.showLoadError("Git Diff", "No changes (file matches HEAD)");
            } else {
                CodeEditor editor = editorPanelView.editor;
                String currentPlainText = editor.getText().toString();
                editorPanelView.showingDiff = true;
                // isUpdatingText is true only around setText, so EditorResultCallback does not
                // copy the diff into the open file.
                editorPanelView.isUpdatingText = true;
                editor.setText(plainText);
                editor.setEditable(false);
                editorPanelView.isUpdatingText = false;
                // Set before the task is posted, since the task reads diffLineKinds and needs
                // showingDiff to be true.
                editorPanelView.diffLineKinds = diffLines;
                // The styles are applied 300 ms later on the panel's thread, after the new text is
                // already in place.
                editorPanelView.postDelayed(new EditorRefreshTask(editorPanelView, 0), 300L);
                EditorPanelBinding binding = editorPanelView.binding;
                binding.editorContainer.setAlpha(1.0f);
                binding.emptyView.setVisibility(View.GONE);
                // For example, the path "src/Main.kt" gives the title "src/Main.kt [DIFF]".
                String title = editorPanelView.getCurrentPath() + " [DIFF]";
                binding.fileTitle.setText(title);
            }
        }
        return Unit.INSTANCE;
    }
}
