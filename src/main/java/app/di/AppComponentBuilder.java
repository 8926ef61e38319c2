/*
 * Builds the object returned by build from a fixed map of two view model keys and a fresh callback
 * handler tied to the application component. self points back at this instance. Each build call
 * creates a new map wrapper and a new handler, so nothing is shared between calls except the
 * application component.
 */
package app.di;

import com.google.common.collect.ImmutableMap;

import callbacks.CallbackHandler;
import navigation.ActivityInjector;

public final class AppComponentBuilder implements ActivityInjector, P2.a_2, Q2.i_2, S2.a_2 {
    public final AppComponentBuilder self;
    public final AppComponentImpl appComponentImpl;
    public final ViewModelComponentImpl viewModelComponentImpl;

    public AppComponentBuilder(AppComponentImpl appComponentImpl, ViewModelComponentImpl viewModelComponentImpl) {
        this.self = this;
        this.appComponentImpl = appComponentImpl;
        this.viewModelComponentImpl = viewModelComponentImpl;
    }

    public final P2.c_2 build() {
        Boolean trueValue = Boolean.TRUE;
        // Keyed by the class names of the injectable view models
        ImmutableMap map = ImmutableMap.of("A1.b0", trueValue, "z1.o", trueValue);
        T2.b mapBuilder = new T2.b(map);
        AppComponentImpl appComponent = appComponentImpl;
        CallbackHandler callbackHandler = new CallbackHandler();
        // Set after construction, so the handler has no component until this line runs.
        callbackHandler.appComponentImpl = appComponent;
        return new P2.c_2(mapBuilder, callbackHandler);
    }
}
