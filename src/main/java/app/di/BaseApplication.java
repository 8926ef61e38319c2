package app.di;

import android.app.Application;

import com.sylerel.medical.app.application.MyApplication;

import app.strings.TaggedHolder;

public abstract class BaseApplication extends Application implements S2.b {
    public final Q2.h lazyComponent;
    public boolean initialized;

    public BaseApplication() {
        this.initialized = false;
        this.lazyComponent = new Q2.h(new TaggedHolder(this, 4));
    }

    @Override
    public final Object a() {
        return lazyComponent.a();
    }

    @Override
    public void onCreate() {
        // Resolve the component only on the first creation
        if (!initialized) {
            // The flag is set before resolving, so a later onCreate call does not resolve the
            // component again.
            initialized = true;
            IoWorker worker = (IoWorker) lazyComponent.a();
            MyApplication app = (MyApplication) this;
            // getClass() only forces a NullPointerException if no worker was resolved.
            worker.getClass();
        }
        // The component is resolved before the platform onCreate runs.
        super.onCreate();
    }
}
