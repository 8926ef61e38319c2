package app.di;

import com.sylerel.medical.app.application.MyApplication;

import A1.ErrorLogAction;
import app.util.Logger;
import app.container.AppContainer

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class AppCoroutineExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public AppCoroutineExceptionHandler(CoroutineContext.Key key) {
        super(key);
    }

    @Override
    public final void handleException(CoroutineContext context, Throwable exception) {
        AppContainer helper = MyApplication.container;
        Logger.logError("BaseMyApplication", exception, new ErrorLogAction(exception, 2));
    }
}
