package registry;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

/**
 * View binding of activity_crash_viewer: the root, the Share and Skip buttons and the report text.
 */
public final class CacheHelper {
    public final LinearLayout first;
    public final MaterialButton second;
    public final MaterialButton third;
    public final TextView fourth;

    public CacheHelper(LinearLayout first, MaterialButton second, MaterialButton third, TextView fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
