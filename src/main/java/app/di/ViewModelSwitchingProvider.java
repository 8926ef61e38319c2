/*
 * Builds a view model for a fixed index, and each get returns a new instance. The repository
 * passed in is the interactor from AppComponentImpl, which DoubleCheck caches, so every view model
 * built here shares one interactor.
 */
package app.di;

import app.imagesearch.RecognitionViewModel;
import javax.inject.Provider;

import recognition.RecognitionRepository;
import app.recognition.list.RecognitionsViewModel;

public final class ViewModelSwitchingProvider implements Provider {
    public final AppComponentImpl appComponentImpl;
    public final int index;

    public ViewModelSwitchingProvider(AppComponentImpl appComponentImpl, int index) {
        this.appComponentImpl = appComponentImpl;
        this.index = index;
    }

    @Override
    public final Object get() {
        AppComponentImpl component = appComponentImpl;
        int idx = index;
        // Index 0 builds RecognitionViewModel and index 1 builds RecognitionsViewModel, both with
        // the interactor as repository. Any other index throws.
        if (idx != 0) {
            if (idx == 1) {
                return new RecognitionsViewModel((RecognitionRepository) component.interactor.get());
            }
            throw new AssertionError(idx);
        }
        return new RecognitionViewModel((RecognitionRepository) component.interactor.get());
    }
}
