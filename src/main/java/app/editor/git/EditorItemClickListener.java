/*
 * Selects the editor tab at a fixed position when its view is clicked, by writing that position
 * into the view model's selectedIndex.
 */
package app.editor.git;

import android.view.View;

import app.editor2.EditorViewModel;

import com.sytator.ui.editor.EditorPanelView;

import java.util.Collection;

public final class EditorItemClickListener implements View.OnClickListener {
    public final EditorPanelView panel;
    public final int position;

    public EditorItemClickListener(EditorPanelView panel, int position) {
        this.panel = panel;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        EditorViewModel viewModel = panel.viewModel;
        if (viewModel != null) {
            int index = this.position;
            // The bound is checked against the current file list at click time, so a position left
            // over from a closed tab is ignored rather than selected.
            if (index >= 0 && index < ((Collection) viewModel.files.getValue()).size()) {
                Integer selected = index;
                viewModel.selectedIndex.setValue(selected);
            }
        }
    }
}
