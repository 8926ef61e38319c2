/*
 * Holds the views of a content-state layout so callers reach each view through a field rather than
 * by lookup. The layout is a FrameLayout root over two linear layouts, a progress bar, three text
 * views, a recycler view and a button. The constructor stores its nine arguments one to one in
 * declaration order.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class ContentStateBinding implements ViewBinding {
    public final FrameLayout rootLayout;
    public final LinearLayout firstLinearLayout;
    public final ProgressBar progressBar;
    public final TextView firstTextView;
    public final TextView secondTextView;
    public final LinearLayout secondLinearLayout;
    public final RecyclerView recyclerView;
    public final Button button;
    public final TextView thirdTextView;

    /**
     * Arguments of the same type are told apart only by position, so firstTextView, secondTextView
     * and thirdTextView follow the order of the three TextView parameters.
     */
    public ContentStateBinding(
            FrameLayout frameLayout,
            LinearLayout linearLayout,
            ProgressBar progressBar,
            TextView textView,
            TextView textView2,
            LinearLayout linearLayout2,
            RecyclerView recyclerView,
            Button button,
            TextView textView3) {
        this.rootLayout = frameLayout;
        this.firstLinearLayout = linearLayout;
        this.progressBar = progressBar;
        this.firstTextView = textView;
        this.secondTextView = textView2;
        this.secondLinearLayout = linearLayout2;
        this.recyclerView = recyclerView;
        this.button = button;
        this.thirdTextView = textView3;
    }

    /**
     * ViewBinding contract: returns the FrameLayout passed first to the constructor as the view to
     * attach.
     */
    @Override
    public final View getRoot() {
        return this.rootLayout;
    }
}
