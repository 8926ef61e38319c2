/*
 * On subscription, hands the observer c_2.INSTANCE, then delivers false as its single success
 * value.
 */
package app.rx;

import D3.q_2;
import D3.r_2;
import J3.c_2;

public final class FalseObservable extends q_2 {
    @Override
    public final void c(r_2 observer) {
        observer.a(c_2.INSTANCE);
        observer.onSuccess(Boolean.FALSE);
    }
}
