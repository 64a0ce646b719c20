/*
 * Supplies edge-specific geometry and gesture tests for a side sheet, picking left-edge or
 * right-edge arithmetic on each call from the mode fixed at construction. Every override reads the
 * shared behavior's fields when called rather than caching them, so results follow later changes
 * to those fields. Several overrides build on others: J and V call C, and V and i also use E,
 * which keeps the two edges' bounds consistent.
 */
package app.sidesheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetDragCallback extends n4.a_2 {
    // 0 for a sheet on the left edge, otherwise a sheet on the right edge
    public final int mode;
    public final SideSheetBehavior behavior;

    public SideSheetDragCallback(final SideSheetBehavior behavior_, final int mode_) {
        super(18);
        mode = mode_;
        behavior = behavior_;
    }

    @Override
    public final int C() {
        switch (mode) {
            // With n = 100 and o = 16 this gives 116; the max turns any negative sum into 0.
            case 0: return Math.max(0, behavior.n + behavior.o);
            // With m = 1080, l = 300 and o = 16 this gives 764, and it becomes 0 when l + o
            // exceeds m.
            default: return Math.max(0, behavior.m - behavior.l - behavior.o);
        }
    }

    @Override
    public final int E() {
        switch (mode) {
            // Unlike C this is not clamped, so l = 300 and o = 16 give -316.
            case 0: return -behavior.l - behavior.o;
            default: return behavior.m;
        }
    }

    @Override
    public final int I() {
        switch (mode) {
            case 0: return behavior.o;
            default: return behavior.m;
        }
    }

    @Override
    public final int J() {
        switch (mode) {
            case 0: return -behavior.l;
            // The right-edge case reuses C and so shares its clamp at zero.
            default: return C();
        }
    }

    @Override
    public final int K(final View view) {
        switch (mode) {
            // The view's outer edge is pushed outward by o: its right edge plus o on the left, its
            // left edge minus o on the right.
            case 0: return view.getRight() + behavior.o;
            default: return view.getLeft() - behavior.o;
        }
    }

    @Override
    public final int L(final CoordinatorLayout parent) {
        switch (mode) {
            case 0: return parent.getLeft();
            default: return parent.getRight();
        }
    }

    @Override
    public final int N() {
        switch (mode) {
            case 0: return 1;
            default: return 0;
        }
    }

    @Override
    public final boolean R(final float xv) {
        switch (mode) {
            // A zero velocity is false for both edges.
            case 0: return xv > 0;
            default: return xv < 0;
        }
    }

    @Override
    public final boolean V(final View child) {
        switch (mode) {
            // Midpoint of C and -E, truncated by integer division: C = 116 and E = -316 give (116
            // + 316) / 2 = 216.
            case 0: return child.getRight() < (C() - E()) / 2;
            default: return child.getLeft() > (C() + behavior.m) / 2;
        }
    }

    @Override
    public final boolean W(final float xv, final float yv) {
        switch (mode) {
            // Both branches are the same: the horizontal speed must beat the vertical one and
            // exceed 500, and equal magnitudes fail.
            case 0: return Math.abs(xv) > Math.abs(yv) && Math.abs(xv) > 500;
            default: return Math.abs(xv) > Math.abs(yv) && Math.abs(xv) > 500;
        }
    }

    @Override
    public final int h(final ViewGroup.MarginLayoutParams p) {
        switch (mode) {
            case 0: return p.leftMargin;
            default: return p.rightMargin;
        }
    }

    @Override
    public final float i(final int left) {
        switch (mode) {
            // Position of left between E and C as a float: E = -316, C = 116 and left = -100 give
            // 216 / 432 = 0.5.
            case 0: return (float) (left - E()) / (C() - E());
            default: return (float) (behavior.m - left) / (behavior.m - C());
        }
    }

    @Override
    public final boolean n0(final View child, final float xv) {
        switch (mode) {
            // Projects the edge by velocity times k and tests whether the result lies more than
            // 0.5 from zero.
            case 0: return Math.abs(child.getLeft() + (xv * behavior.k)) > 0.5F;
            default: return Math.abs(child.getRight() + (xv * behavior.k)) > 0.5F;
        }
    }

    @Override
    public final void p0(final ViewGroup.MarginLayoutParams p, final int left, final int initialMargin) {
        switch (mode) {
            // The margin is written only when left is at most m; otherwise p is left unchanged.
            case 0: if (left <= behavior.m) {
                p.leftMargin = initialMargin;
            }
            // Without this break the left-edge case would fall through and also set the right
            // margin.
            break;
            default: if (left <= behavior.m) {
                // For example m = 1080 and left = 900 give a right margin of 180.
                p.rightMargin = behavior.m - left;
            }
        }
    }
}
