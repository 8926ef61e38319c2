/*
 * Binds the views of an onboarding screen rooted in a MotionLayout. It holds five material
 * buttons, a plain button, three text views, an image, a nested MotionLayout and a paging view
 * with dot indicators. The constructor stores its thirteen arguments one to one in declaration
 * order, so a layout change means keeping the parameter list and the fields in step.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.sylerel.medical.app.ui.common.ViewPagerWithDots;

public final class OnboardingBinding implements ViewBinding {
    public final MotionLayout rootLayout;
    public final MaterialButton firstButton;
    public final TextView firstTextView;
    public final MaterialButton secondButton;
    public final TextView secondTextView;
    public final ImageView imageView;
    public final MotionLayout motionLayout;
    public final MaterialButton thirdButton;
    public final Button button;
    public final AppCompatTextView appCompatTextView;
    public final MaterialButton fourthButton;
    public final MaterialButton fifthButton;
    public final ViewPagerWithDots viewPager;

    /**
     * Arguments of the same type are told apart only by position. For example, the third
     * MaterialButton argument becomes thirdButton, and the second MotionLayout becomes
     * motionLayout rather than rootLayout.
     */
    public OnboardingBinding(
            MotionLayout motionLayout,
            MaterialButton materialButton,
            TextView textView,
            MaterialButton materialButton2,
            TextView textView2,
            ImageView imageView,
            MotionLayout motionLayout2,
            MaterialButton materialButton3,
            Button button,
            AppCompatTextView appCompatTextView,
            MaterialButton materialButton4,
            MaterialButton materialButton5,
            ViewPagerWithDots viewPagerWithDots) {
        this.rootLayout = motionLayout;
        this.firstButton = materialButton;
        this.firstTextView = textView;
        this.secondButton = materialButton2;
        this.secondTextView = textView2;
        this.imageView = imageView;
        this.motionLayout = motionLayout2;
        this.thirdButton = materialButton3;
        this.button = button;
        this.appCompatTextView = appCompatTextView;
        this.fourthButton = materialButton4;
        this.fifthButton = materialButton5;
        this.viewPager = viewPagerWithDots;
    }

    /**
     * Returns the outer MotionLayout given first to the constructor.
     */
    @Override
    public final View getRoot() {
        return this.rootLayout;
    }
}
