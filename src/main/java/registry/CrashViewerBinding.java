package registry;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

/**
 * View binding of activity_crash_viewer: the root, the Share and Skip buttons and the report text.
 */
public final class CrashViewerBinding {
    public final LinearLayout root;
    public final MaterialButton btnShare;
    public final MaterialButton btnSkip;
    public final TextView tvCrashReport;

    public CrashViewerBinding(LinearLayout root, MaterialButton btnShare, MaterialButton btnSkip, TextView tvCrashReport) {
        this.root = root;
        this.btnShare = btnShare;
        this.btnSkip = btnSkip;
        this.tvCrashReport = tvCrashReport;
    }
}
