package app.di;

import android.app.Application;

import javax.inject.Provider;

import app.strings.TaggedHolder;
import dagger.internal.DoubleCheck;

public abstract class BaseApplication extends Application {
    public final Provider<Object> lazyComponent;
    public boolean initialized;

    public BaseApplication() {
        this.initialized = false;
        this.lazyComponent = DoubleCheck.provider(new TaggedHolder(this, 4));
    }

    public final Object generatedComponent() {
        return lazyComponent.get();
    }

    @Override
    public void onCreate() {
        // Resolve the component only on the first creation
        if (!initialized) {
            // The flag is set before resolving, so a later onCreate call does not resolve the
            // component again.
            initialized = true;
            AppComponentImpl component = (AppComponentImpl) lazyComponent.get();
            // getClass() only forces a NullPointerException if no component was resolved.
            component.getClass();
        }
        // The component is resolved before the platform onCreate runs.
        super.onCreate();
    }
}
