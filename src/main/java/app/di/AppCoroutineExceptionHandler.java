/*
 * Logs any uncaught coroutine exception under the tag "BaseMyApplication" with a fixed message.
 * The context argument is not read, and the exception is not rethrown.
 */
package app.di;

import app.util.Logger;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class AppCoroutineExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public AppCoroutineExceptionHandler(CoroutineContext.Key key) {
        super(key);
    }

    @Override
    public final void handleException(CoroutineContext context, Throwable exception) {
        Logger.logError("BaseMyApplication", exception, () -> "Uncaught exception in the app scope");
    }
}
