package app.editor.git;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import app.databinding.EditorPanelBinding;
import app.git.CommitInfo;

import com.sytator.ui.editor.EditorPanelView;

import java.util.List;

/**
 * Shows one commit's diff as colored text in the diff panel, in place of the log.
 */
public final class DiffTextCoroutine extends W2.g_2 implements d3.p_2 {
    public final EditorPanelView panel;
    public final CommitInfo commit;
    public final String diffText;

    public DiffTextCoroutine(EditorPanelView panel, CommitInfo commit, String diffText, U2.c_2 continuation) {
        super(2, continuation);
        this.panel = panel;
        this.commit = commit;
        this.diffText = diffText;
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        m3.s_2 scope = (m3.s_2) obj;
        return ((DiffTextCoroutine) j((U2.c_2) obj2, scope)).n(R2.k_2.a);
    }

    @Override
    public final U2.c_2 j(U2.c_2 continuation, Object obj) {
        CommitInfo commit = this.commit;
        String str = this.diffText;
        return new DiffTextCoroutine(this.panel, commit, str, continuation);
    }

    @Override
    public final Object n(Object obj) {
        n4.a_2.o0(obj);
        EditorPanelView editorPanelView = this.panel;
        // 8 is View.GONE and 0 is View.VISIBLE.
        editorPanelView.binding.logPanel.setVisibility(8);
        CommitInfo commit = this.commit;
        // Title reads "message — author".
        String str = commit.message + " — " + commit.author;
        EditorPanelBinding binding = editorPanelView.binding;
        binding.diffPanel.setVisibility(0);
        binding.logPanel.setVisibility(8);
        binding.diffTitle.setText(str);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (String line : (List<String>) l3.h_2.J(this.diffText)) {
            // Start offset of this line, so the span covers it and its added newline.
            int length = spannableStringBuilder.length();
            spannableStringBuilder.append((CharSequence) line);
            // Every line gets a newline, the last one too.
            spannableStringBuilder.append('\n');
            // Color each line by its diff prefix
            spannableStringBuilder.setSpan(new ForegroundColorSpan(l3.p_2.A(line, "+") && !l3.p_2.A(line, "+++") ? -11613863 : (l3.p_2.A(line, "-") && !l3.p_2.A(line, "---") ? -2076078 : l3.p_2.A(line, "@@") ? -11100970 : (l3.p_2.A(line, "diff ") || l3.p_2.A(line, "index ") ? -2829100 : -8355712))), length, spannableStringBuilder.length(), 33);
        }
        binding.diffText.setText(spannableStringBuilder);
        return R2.k_2.a;
    }
}
