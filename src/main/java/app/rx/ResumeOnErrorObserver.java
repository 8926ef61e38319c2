/*
 * Passes success values from a source straight downstream. On error, it switches to a fallback
 * source taken from a Callable2 instead. The AtomicReference superclass holds the current
 * subscription, which dispose clears through J3.b.a.
 */
package app.rx;

import D3.q_2;
import D3.r_2;

import app.dispatch.RequestBuilder2;
import app.strings.Callable2;

import common.FragmentUtils;

import F3.b;

import io.reactivex.exceptions.CompositeException;

import java.util.concurrent.atomic.AtomicReference;

public final class ResumeOnErrorObserver extends AtomicReference implements r_2, b {
    private static final long serialVersionUID = -5314538511045349925L;
    public final r_2 downstream;
    public final Callable2 fallback;

    public ResumeOnErrorObserver(r_2 observer, Callable2 callable) {
        this.downstream = observer;
        this.fallback = callable;
    }

    @Override
    public final void a(b disposable) {
        // The downstream receives this observer, not the upstream handle, and only when J3.b.e
        // returns true.
        if (J3.b.e(this, disposable)) {
            downstream.a(this);
        }
    }

    @Override
    public final void dispose() {
        J3.b.a(this);
    }

    @Override
    public final void onError(Throwable th) {
        r_2 observer = downstream;
        q_2 observable;
        try {
            // If the value is not a q_2, the cast fails. The downstream then gets a
            // CompositeException holding both the original error and the cast error.
            observable = (q_2) fallback.value;
        } catch (Throwable e) {
            FragmentUtils.checkThrowable(e);
            observer.onError(new CompositeException(th, e));
            return;
        }
        // Continue with the fallback source after the error
        observable.b(new RequestBuilder2(this, observer, 1));
    }

    @Override
    public final void onSuccess(Object obj) {
        downstream.onSuccess(obj);
    }
}
