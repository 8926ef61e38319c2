/*
 * Returns the details text of a billing result lazily through Function0. Both branches return the
 * same value, so kind does not change the output for any value.
 */
package app.billing2;

import results.BillingResult;

import kotlin.jvm.functions.Function0;

public final class ResponseCodeSupplier implements Function0 {
    public final int kind;
    public final BillingResult response;

    public ResponseCodeSupplier(BillingResult billingResult, int i) {
        this.kind = i;
        this.response = billingResult;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        BillingResult billingResult;
        switch (this.kind) {
            case 0:
                billingResult = this.response;
                break;
            default:
                billingResult = this.response;
                break;
        }
        // Throws NullPointerException if the result was null.
        return billingResult.details;
    }
}
