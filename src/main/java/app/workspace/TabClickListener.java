/*
 * Handles a click on one session tab by passing that tab's session id to a callback held by the
 * tab bar. The kind given at construction picks the callback: 0 goes to the tab bar's selection
 * callback, and any other value goes to its close callback. If the chosen callback is null, the
 * click does nothing.
 */
package app.workspace;

import android.view.View;

import app.model.OpenSession;
import kotlin.jvm.functions.Function1;

import com.sytator.ui.workspace.SessionTabBar;

public final class TabClickListener implements View.OnClickListener {

    public final int kind;
    public final SessionTabBar tabBar;
    public final OpenSession tab;

    public TabClickListener(SessionTabBar tabBar, OpenSession tab, int kind) {
        this.kind = kind;
        this.tabBar = tabBar;
        this.tab = tab;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                // The callback is read when the click happens, so one assigned to the tab bar
                // after this listener was built is still used.
                Function1 callback = this.tabBar.onTabSelected;
                if (callback != null) {
                    callback.invoke(this.tab.sessionId);
                    return;
                }
                return;
            }

            default: {
                Function1 callback = this.tabBar.onTabClosed;
                if (callback != null) {
                    callback.invoke(this.tab.sessionId);
                    return;
                }
                return;
            }
        }
    }
}
