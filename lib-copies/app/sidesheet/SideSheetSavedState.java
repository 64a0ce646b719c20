/*
 * Carries the behavior's h value through save and restore. One constructor captures it from a live
 * behavior, and the other reads it back from a parcel. writeToParcel writes it after the
 * superclass data, matching the order in which it is read.
 */
package app.sidesheet;

import C.i;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetSavedState extends T.b_2 {
    public static final Parcelable.Creator<SideSheetSavedState> CREATOR =
            new i(5);

    public SideSheetSavedState(final Parcel in, final ClassLoader loader) {
        super(in, loader);
        state = in.readInt();
    }

    public SideSheetSavedState(final AbsSavedState superState, final SideSheetBehavior behavior) {
        super(superState);
        state = behavior.h;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(state);
    }

    public final int state;
}
