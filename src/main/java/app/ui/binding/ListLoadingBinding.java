/*
 * Binds a loading list layout: a FrameLayout root holding a linear layout, a progress bar, a
 * recycler view and a text view, with an int variant passed last.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class ListLoadingBinding implements ViewBinding {
    public final int variant;
    public final FrameLayout rootLayout;
    public final LinearLayout linearLayout;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final TextView textView;

    public ListLoadingBinding(
            FrameLayout frameLayout,
            LinearLayout linearLayout,
            ProgressBar progressBar,
            RecyclerView recyclerView,
            TextView textView,
            int i) {
        this.variant = i;
        this.rootLayout = frameLayout;
        this.linearLayout = linearLayout;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.textView = textView;
    }

    /**
     * Each switch case returns rootLayout, so the variant value never changes which view is the
     * root.
     */
    @Override
    public final View getRoot() {
        switch (this.variant) {
            case 0:
                return this.rootLayout;
            default:
                return this.rootLayout;
        }
    }
}
