/*
 * Shows a commit history in the panel. An empty list gives the "No commits found" message.
 * Otherwise the log panel replaces the diff panel, and its RecyclerView gets a vertical layout and
 * a CommitAdapter over the list. invoke makes a new instance through create with the same list and
 * panel, then runs invokeSuspend straight away with the unit value.
 */
package app.editor.git;

import android.view.View;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.EditorPanelBinding;
import app.ssh.UiCallback;

import com.sytator.ui.editor.EditorPanelView;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ShowLogCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final List commits;
    public final EditorPanelView panel;

    public ShowLogCoroutine(List list, EditorPanelView editorPanelView, Continuation continuation) {
        super(2, continuation);
        this.commits = list;
        this.panel = editorPanelView;
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        CoroutineScope scope = (CoroutineScope) receiver;
        return ((ShowLogCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ShowLogCoroutine(this.commits, this.panel, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        List list = this.commits;
        // The list is the one passed in, held by reference, and the adapter reads that same list
        // later.
        if (list.isEmpty()) {
            this.panel.showLoadError("Git Log", "No commits found");
        } else {
            EditorPanelBinding binding = this.panel.binding;
            binding.logPanel.setVisibility(View.VISIBLE);
            binding.diffPanel.setVisibility(View.GONE);
            this.panel.getContext();
            // The commits are listed vertically.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.panel.getContext());
            RecyclerView recyclerView = binding.commitList;
            recyclerView.setLayoutManager(linearLayoutManager);
            // One callback built on this panel is shared by every row of the adapter.
            UiCallback clickCallback = new UiCallback(4, this.panel);
            // A new adapter replaces any earlier one each time a log is shown.
            recyclerView.setAdapter(new CommitAdapter(list, clickCallback));
        }
        return Unit.INSTANCE;
    }
}
