/*
 * Runs one of two deferred actions that each need an int index alongside the target: reporting a
 * font retrieval failure, or smoothly scrolling an editor's tab strip to a tab. The constructor
 * takes index before kind, unlike the field order. Any kind other than 1 or 2 does nothing.
 */
package app.dispatch;

import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.sytator.ui.editor.EditorPanelView;


public final class IndexedRunnable implements Runnable {
    public final int kind;

    public final Object target;
    public final int index;

    public IndexedRunnable(int index, int kind, Object target) {
        this.kind = kind;

        this.target = target;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                ((ResourcesCompat.FontCallback) target).onFontRetrievalFailed(index);
                return;
            }
            case 2: {
                EditorPanelView panel = (EditorPanelView) target;
                // The strip scrolls horizontally to the tab's left edge. An index with no child,
                // such as one past the last tab, leaves the strip where it is.
                View child = panel.binding.tabContainer.getChildAt(index);
                if (child != null) {
                    int left = child.getLeft();
                    panel.binding.tabScroll.smoothScrollTo(left, 0);
                }
                return;
            }
        }
    }
}
