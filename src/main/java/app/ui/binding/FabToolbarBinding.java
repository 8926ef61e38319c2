/*
 * Binds a CoordinatorLayout root, its floating action button and its toolbar, plus an int variant
 * passed last to the constructor.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FabToolbarBinding implements ViewBinding {
    public final int variant;
    public final CoordinatorLayout rootLayout;
    public final FloatingActionButton fab;
    public final Toolbar toolbar;

    public FabToolbarBinding(
            CoordinatorLayout coordinatorLayout,
            FloatingActionButton floatingActionButton,
            Toolbar toolbar,
            int i) {
        this.variant = i;
        this.rootLayout = coordinatorLayout;
        this.fab = floatingActionButton;
        this.toolbar = toolbar;
    }

    @Override
    public final View getRoot() {
        // Both switch branches return rootLayout, so the root is the coordinator layout whatever
        // the variant holds.
        switch (this.variant) {
            case 0:
                return this.rootLayout;
            default:
                return this.rootLayout;
        }
    }
}
