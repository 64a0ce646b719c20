package app.editor.git;

import android.content.DialogInterface;

import androidx.lifecycle.T_2;

import app.editor2.EditorViewModel;
import app.editor2.SaveFileCoroutine;
import app.files.FileEntry;

import com.sytator.ui.editor.EditorPanelView;

/**
 * Button handler for the unsaved-changes dialog; mode 0 is Discard and any other mode is Save,
 * both ending in closeFile(position).
 */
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
                    // The save works on the entry returned by getCurrentFile() and is started
                    // before closeFile runs, so it holds that entry even after the tab is gone.
                    FileEntry file = vm.getCurrentFile();
                    if (file != null) {
                        m3.v_2.j(T_2.h(vm), null, null, new SaveFileCoroutine(vm, file, null), 3);
                    }
                }
                // The view model is read again from the panel rather than reusing vm.
                EditorViewModel viewModel = panel.viewModel;
                if (viewModel != null) {
                    viewModel.closeFile(this.position);
                }
                break;
        }
    }
}
