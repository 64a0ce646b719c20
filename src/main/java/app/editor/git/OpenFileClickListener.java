package app.editor.git;

import android.view.View;

import app.editor2.EditorViewModel;
import app.files.FileEntry;

import com.sytator.ui.editor.EditorPanelView;

import java.util.Objects;

/**
 * Close handler for a file tab; asks first when the file has unsaved edits.
 */
public final class OpenFileClickListener implements View.OnClickListener {
    public final FileEntry item;
    public final EditorPanelView panel;
    public final int position;

    public OpenFileClickListener(FileEntry fileEntry, EditorPanelView panel, int position) {
        this.item = fileEntry;
        this.panel = panel;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        int marker = EditorPanelView.staticMarker;
        FileEntry item = this.item;
        // Objects.equals treats two null contents as saved.
        boolean isSaved = Objects.equals(item.content, item.savedContent);
        EditorPanelView panel = this.panel;
        int position = this.position;
        if (!isSaved) {
            L0.b_2 builder = new L0.b_2(panel.getContext());
            h.b_2 params = (h.b_2) builder.f;
            params.d = "Unsaved Changes";
            // For a file named "a.txt" this gives: "a.txt" has unsaved changes.
            params.f = A.i.q(new StringBuilder("\""), item.name, "\" has unsaved changes.");
            builder.q("Save", new UnsavedChangesListener(panel, position, 1));
            builder.p("Discard", new UnsavedChangesListener(panel, position, 0));
            params.k = "Cancel";
            params.l = null;
            builder.n();
            // The file stays open until the user picks Save or Discard.
            return;
        }
        EditorViewModel viewModel = panel.viewModel;
        if (viewModel != null) {
            viewModel.closeFile(position);
        }
    }
}
