/*
 * Supplies billing log text lazily, as a Function0, so the text is built only when the logger
 * calls invoke. Kinds 0 and 1 both return the raw result details. Kind 2 and every other value add
 * a fixed prefix to those details.
 */
package app.billing2;

import results.BillingResult;

import kotlin.jvm.functions.Function0;

public final class BillingLogSupplier implements Function0 {
    public final int kind;
    public final BillingResult response;

    public BillingLogSupplier(BillingResult billingResult, int i) {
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
            case 1:
                billingResult = this.response;
                break;
            case 2:
                return "acknowledgeNonConsumablePurchasesAsync response is " + this.response.details;
            default:
                // No separator is added, so details "x" gives "Item already ownedx".
                return "Item already owned" + this.response.details;
        }
        return billingResult.details;
    }
}
