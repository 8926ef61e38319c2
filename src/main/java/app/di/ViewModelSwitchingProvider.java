package app.di;

import A1.b0;
import recognition.RecognitionRepository;
import app.recognition.list.o_2;

public final class ViewModelSwitchingProvider implements T2.c_2 {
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
        // Index 0 builds b0 and index 1 builds o_2, both with the interactor as repository. Any
        // other index throws.
        if (idx != 0) {
            if (idx == 1) {
                return new o_2((RecognitionRepository) component.interactor.get());
            }
            throw new AssertionError(idx);
        }
        return new b0((RecognitionRepository) component.interactor.get());
    }
}
