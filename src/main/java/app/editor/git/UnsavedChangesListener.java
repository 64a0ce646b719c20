/*
 * Handles the Save and Discard buttons of the unsaved-changes dialog for the file at one position.
 * Mode 0 closes the file at once. Any other mode first launches SaveFileCoroutine in the view
 * model's scope for the entry at that position, then closes the file. Neither mode does anything
 * if the panel has no view model.
 */
package app.editor.git;

import android.content.DialogInterface;

import androidx.lifecycle.ViewModelKt;

import app.editor2.EditorViewModel;
import app.editor2.SaveFileCoroutine;
import app.model.FileEntry;

import com.sytator.ui.editor.EditorPanelView;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class UnsavedChangesListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final EditorPanelView panel;
    public final int position;

    public UnsavedChangesListener(EditorPanelView panel, int position, int mode) {
        this.mode = mode;
        this.panel = panel;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                // Discard: close without saving
                EditorViewModel viewModel = this.panel.viewModel;
                // The break comes after this block, so discarding never runs the save branch.
                if (viewModel != null) {
                    viewModel.closeFile(this.position);
                }
            }
            break;
            default:
                // Save: store the current file, then close
                EditorPanelView panel = this.panel;
                EditorViewModel vm = panel.viewModel;
                if (vm != null) {
                    // The save works on the entry of the closed tab and is started
                    // before closeFile runs, so it holds that entry even after the tab is gone.
                    FileEntry file = (FileEntry) CollectionsKt.getOrNull(vm.files.getValue(), this.position);
                    // getOrNull gives null for a position outside the list; in that case nothing
                    // is saved, but closeFile is still called.
                    if (file != null) {
                        // launch returns without waiting for the save, so closeFile below runs
                        // before the save has finished.
                        BuildersKt.launch(ViewModelKt.getViewModelScope(vm), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SaveFileCoroutine(vm, file, null));
                    }
                }
                EditorViewModel viewModel = panel.viewModel;
                if (viewModel != null) {
                    viewModel.closeFile(this.position);
                }
                break;
        }
    }
}
