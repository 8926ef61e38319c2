/*
 * Defers one of six unrelated calls behind a Callable. The constructor stores a target object and
 * a selector, and call() casts the target to the type that selector expects and returns that
 * call's result.
 */
package androidx.work.impl.utils;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
import com.google.firebase.inappmessaging.internal.DisplayCallbacksImpl;
import com.google.firebase.installations.FirebaseInstallations;

import decoding.LoadResult;
import decoding.SourceHolder;
import decoding.StreamDecoder;

import java.io.ByteArrayInputStream;
import java.util.concurrent.Callable;

public final class c_2 implements Callable {
    public final int b;
    public final Object c;

    public c_2(Object obj, int i) {
        this.b = i;
        this.c = obj;
    }

    @Override
    public final Object call() {
        // The stored object must match the selector: 0 IdGenerator, 1 UserMetadata, 2
        // TaskCompletionSource, 3 FirebaseInstallations, 4 ByteArrayInputStream decoded with a
        // null second argument, any other SourceHolder. A mismatch throws ClassCastException.
        switch (this.b) {
            case 0:
                return IdGenerator.b((IdGenerator) this.c);
            case 1:
                return UserMetadata.b((UserMetadata) this.c);
            case 2:
                return DisplayCallbacksImpl.e((TaskCompletionSource) this.c);
            case 3:
                return FirebaseInstallations.a((FirebaseInstallations) this.c);
            case 4:
                return StreamDecoder.decode((ByteArrayInputStream) this.c, null);
            default:
                return new LoadResult((SourceHolder) this.c);
        }
    }
}
