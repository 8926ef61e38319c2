/*
 * Keeps only the AppComponentBuilder it was created with, for its injector interfaces.
 */
package app.di;

import A1.ImageSearchInjector;
import app.recognition.list.RecognitionListInjector;

public final class FragmentComponentImpl implements RecognitionListInjector, ImageSearchInjector, P2.b, S2.a_2 {
    public final AppComponentBuilder viewModelBuilder;

    public FragmentComponentImpl(AppComponentBuilder viewModelBuilder) {
        this.viewModelBuilder = viewModelBuilder;
    }
}
