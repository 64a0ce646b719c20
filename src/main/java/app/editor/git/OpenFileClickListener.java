/*
 * Handles a click that closes one open file. A file whose content equals its originalContent is
 * closed at once through the view model. A file with unsaved edits gets a dialog instead: its Save
 * and Discard buttons each close the file through UnsavedChangesListener, and its Cancel button
 * does nothing.
 */
package app.editor.git;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.editor2.EditorViewModel;
import app.model.FileEntry;

import com.sytator.ui.editor.EditorPanelView;

import java.util.Objects;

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
        FileEntry item = this.item;
        // Objects.equals treats two null contents as equal, so such a file closes without asking.
        boolean isSaved = Objects.equals(item.content, item.originalContent);
        EditorPanelView panel = this.panel;
        int position = this.position;
        if (!isSaved) {
            AlertDialog.Builder builder = new AlertDialog.Builder(panel.getContext());
            builder.setTitle("Unsaved Changes");
            builder.setMessage("\"" + item.name + "\" has unsaved changes.");
            // Mode 1 saves and then closes, and mode 0 closes without saving; both use the
            // position given to this listener.
            builder.setPositiveButton("Save", new UnsavedChangesListener(panel, position, 1));
            builder.setNegativeButton("Discard", new UnsavedChangesListener(panel, position, 0));
            builder.setNeutralButton("Cancel", null);
            builder.show();
            return;
        }
        EditorViewModel viewModel = panel.viewModel;
        if (viewModel != null) {
            viewModel.closeFile(position);
        }
    }
}
