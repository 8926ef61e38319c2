/*
 * Adapts stored arguments to three callback interfaces: a futures resolver, a transport critical
 * section and a tasks continuation. The three arguments are cast differently depending on which
 * entry point is called, so the caller must build each instance with types that match the
 * interface it will be invoked through. If they don't match, a ClassCastException is thrown at
 * call time. Only attachCompleter reads kind. execute and then ignore kind and pass the three
 * arguments, plus the finished task for then, to a static helper.
 */
package app.billing.work;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableFutureKt;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient;

import java.util.concurrent.Executor;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineStart;

public final class ListenableFutureResolver implements SynchronizationGuard.CriticalSection, CallbackToFutureAdapter.Resolver, Continuation {
    /**
     * In attachCompleter, 1 selects the executor, string and function path. Any other value,
     * including 0, selects the coroutine context path.
     */
    public final int kind;
    /**
     * An Executor, CoroutineContext, DefaultScheduler or ConfigRealtimeHttpClient, depending on
     * the entry point used.
     */
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;

    public ListenableFutureResolver(Object arg0, int i, Object arg1, Object arg2) {
        this.kind = i;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override // androidx.concurrent.futures.CallbackToFutureAdapter.Resolver
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        switch (this.kind) {
            case 1:
                return ListenableFutureKt.d((Executor) this.arg0, (String) this.arg1, (Function0) this.arg2, completer);
            default:
                return ListenableFutureKt.b((CoroutineContext) this.arg0, (CoroutineStart) this.arg1, (Function2) this.arg2, completer);
        }
    }

    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public Object execute() {
        return DefaultScheduler.a((DefaultScheduler) this.arg0, (TransportContext) this.arg1, (EventInternal) this.arg2);
    }

    @Override // com.google.android.gms.tasks.Continuation
    public Object then(Task task) {
        return ConfigRealtimeHttpClient.b((ConfigRealtimeHttpClient) this.arg0, (Task) this.arg1, (Task) this.arg2, task);
    }
}
