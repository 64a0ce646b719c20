/*
 * Shows the full text of one commit's diff in the diff panel. invokeSuspend hides the commit list
 * and titles the panel with the commit message and author. It then splits the diff into lines and
 * builds a SpannableStringBuilder in which each line gets one foreground color, chosen by its
 * prefix. create copies the panel, commit and diff text into a new instance for each run.
 */
package app.editor.git;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import app.databinding.EditorPanelBinding;
import app.git.CommitInfo;

import com.sytator.ui.editor.EditorPanelView;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.text.StringsKt;

public final class DiffTextCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final EditorPanelView panel;
    public final CommitInfo commit;
    public final String diffText;

    public DiffTextCoroutine(EditorPanelView panel, CommitInfo commit, String diffText, Continuation continuation) {
        super(2, continuation);
        this.panel = panel;
        this.commit = commit;
        this.diffText = diffText;
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        CoroutineScope scope = (CoroutineScope) receiver;
        return ((DiffTextCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        CommitInfo commit = this.commit;
        String str = this.diffText;
        return new DiffTextCoroutine(this.panel, commit, str, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        EditorPanelView editorPanelView = this.panel;
        editorPanelView.binding.logPanel.setVisibility(View.GONE);
        CommitInfo commit = this.commit;
        // For example, message "Fix build" by author "dev" gives the title "Fix build — dev".
        String str = commit.message + " — " + commit.author;
        EditorPanelBinding binding = editorPanelView.binding;
        binding.diffPanel.setVisibility(View.VISIBLE);
        binding.logPanel.setVisibility(View.GONE);
        binding.diffTitle.setText(str);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (String line : (List<String>) StringsKt.lines(this.diffText)) {
            // The start offset is taken before the line and its newline are appended, so each span
            // covers exactly that line plus its line break. Lines starting with "+++" or "---"
            // fail the added and removed tests and take the final default color, like any other
            // unmatched line.
            int length = spannableStringBuilder.length();
            spannableStringBuilder.append((CharSequence) line);
            spannableStringBuilder.append('\n');
            // Color each line by its diff prefix
            spannableStringBuilder.setSpan(new ForegroundColorSpan(line.startsWith("+") && !line.startsWith("+++") ? -11613863 : (line.startsWith("-") && !line.startsWith("---") ? -2076078 : line.startsWith("@@") ? -11100970 : (line.startsWith("diff ") || line.startsWith("index ") ? -2829100 : -8355712))), length, spannableStringBuilder.length(), 33);
        }
        // The text view gets the whole built text at once, after every line is colored.
        binding.diffText.setText(spannableStringBuilder);
        return Unit.INSTANCE;
    }
}
