package app.editor.git;

import app.editor2.EditorViewModel;
import app.files.FileEntry;

import com.sytator.ui.editor.EditorPanelView;

import java.util.ArrayList;
import java.util.Collection;

import p3.I_2;

/**
 * Editor event callback: mode 0 copies edited text into the selected file, other modes schedule a
 * search-count refresh.
 */
public final class EditorResultCallback implements m2.l_2 {
    public final int mode;
    public final EditorPanelView panel;

    public EditorResultCallback(EditorPanelView panel, int mode) {
        this.mode = mode;
        this.panel = panel;
    }

    @Override
    public final void e(com.google.crypto.tink.shaded.protobuf.m_2 result) {
        EditorPanelView panel = this.panel;
        switch (mode) {
            case 0: {
                m2.d_2 changeEvent = (m2.d_2) result;
                // Skipped while the panel sets text itself, such as when a diff is loaded, so that
                // text never reaches the file entry.
                if (!panel.isUpdatingText) {
                    EditorViewModel viewModel = panel.viewModel;
                    if (viewModel != null) {
                        String text = panel.editor.getText().toString();
                        int index = ((Number) viewModel.selectedIndex.h()).intValue();
                        I_2 files = viewModel.files;
                        ArrayList list = S2.j.O0((Collection) files.h());
                        // An out-of-range selected index leaves the file list untouched.
                        if (index >= 0 && index < list.size()) {
                            // Replace the content of the selected file
                            list.set(index, FileEntry.copy((FileEntry) list.get(index), text, null, 251));
                            // The changed list is stored back through files.i instead of being
                            // edited in place.
                            files.i(list);
                        }
                    }
                }
                break;
            }
            default: {
                m2.t_2 updateEvent = (m2.t_2) result;
                int marker = EditorPanelView.staticMarker;
                // The count refresh is posted so it runs after this callback returns.
                panel.post(new EditorRefreshTask(panel, 1));
                break;
            }
        }
    }
}
