/*
 * Binds the views of a form screen whose root is a MotionLayout. The binding holds four text
 * views, an edit field, a scroll view, a recycler view, a linear layout, a nested MotionLayout and
 * two material buttons. getRoot hands back the outer layout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

public final class FormScreenBinding implements ViewBinding {
    public final MotionLayout rootLayout;
    public final TextView firstTextView;
    public final TextView secondTextView;
    public final LinearLayout linearLayout;
    public final MotionLayout motionLayout;
    public final EditText editText;
    public final ScrollView scrollView;
    public final TextView thirdTextView;
    public final RecyclerView recyclerView;
    public final TextView fourthTextView;
    public final MaterialButton firstButton;
    public final MaterialButton secondButton;

    /**
     * Fields are matched by type and position. rootLayout is the first MotionLayout and
     * motionLayout the second. firstButton and secondButton come from the last two parameters, the
     * third and fourth MaterialButton arguments. The text view fields follow the order of the four
     * TextView parameters.
     */
    public FormScreenBinding(
            MotionLayout motionLayout,
            TextView textView,
            TextView textView2,
            LinearLayout linearLayout,
            Button button,
            MotionLayout motionLayout2,
            EditText editText,
            ScrollView scrollView,
            TextView textView3,
            MaterialButton materialButton,
            MaterialButton materialButton2,
            RecyclerView recyclerView,
            Button button2,
            Button button3,
            TextView textView4,
            MaterialButton materialButton3,
            MaterialButton materialButton4) {
        this.rootLayout = motionLayout;
        this.firstTextView = textView;
        this.secondTextView = textView2;
        this.linearLayout = linearLayout;
        this.motionLayout = motionLayout2;
        this.editText = editText;
        this.scrollView = scrollView;
        this.thirdTextView = textView3;
        this.recyclerView = recyclerView;
        this.fourthTextView = textView4;
        this.firstButton = materialButton3;
        this.secondButton = materialButton4;
    }

    /**
     * Returns the outer MotionLayout given first to the constructor, not the nested one held in
     * motionLayout.
     */
    @Override
    public final View getRoot() {
        return this.rootLayout;
    }
}
