/*
 * Editor event receiver whose mode picks the event it handles. Mode 0 takes content changes and
 * copies the editor's whole text into the selected FileEntry of the view model's file list. It
 * skips changes the panel marks as its own through isUpdatingText. Every other mode takes
 * published search results and posts an EditorRefreshTask that updates the search count on the
 * panel's thread.
 */
package app.editor.git;

import app.editor2.EditorViewModel;
import app.model.FileEntry;

import com.sytator.ui.editor.EditorPanelView;
import io.github.rosemoe.sora.event.ContentChangeEvent;
import io.github.rosemoe.sora.event.Event;
import io.github.rosemoe.sora.event.EventReceiver;
import io.github.rosemoe.sora.event.PublishSearchResultEvent;
import io.github.rosemoe.sora.event.Unsubscribe;

import java.util.ArrayList;
import java.util.Collection;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class EditorResultCallback<T extends Event> implements EventReceiver<T> {
    public final int mode;
    public final EditorPanelView panel;

    public EditorResultCallback(EditorPanelView panel, int mode) {
        this.mode = mode;
        this.panel = panel;
    }

    @Override
    public final void onReceive(T result, Unsubscribe unsubscribe) {
        EditorPanelView panel = this.panel;
        switch (mode) {
            case 0: {
                ContentChangeEvent changeEvent = (ContentChangeEvent) result;
                // ShowDiffCoroutine sets isUpdatingText around setText, so diff text put into the
                // editor is not written into the file's content.
                if (!panel.isUpdatingText) {
                    EditorViewModel viewModel = panel.viewModel;
                    if (viewModel != null) {
                        String text = panel.editor.getText().toString();
                        int index = viewModel.selectedIndex.getValue().intValue();
                        MutableStateFlow files = viewModel.files;
                        ArrayList list = new ArrayList((Collection) files.getValue());
                        // A selection outside the list, such as -1 or the index of a tab that has
                        // been closed, leaves the files unchanged.
                        if (index >= 0 && index < list.size()) {
                            // Replace the content of the selected file
                            FileEntry entry = (FileEntry) list.get(index);
                            // Only the content changes; path, name, originalContent, languageId
                            // and imageBytes are carried over. The entry now differs from
                            // originalContent, which OpenFileClickListener treats as unsaved.
                            list.set(index, entry.copy(entry.path, entry.name, text, entry.originalContent, entry.languageId, entry.imageBytes));
                            // The changed list is stored back through setValue instead of being
                            // edited in place.
                            files.setValue(list);
                        }
                    }
                }
                break;
            }
            default: {
                PublishSearchResultEvent updateEvent = (PublishSearchResultEvent) result;
                panel.post(new EditorRefreshTask(panel, 1));
                break;
            }
        }
    }
}
