/*
 * Builds a debug line with the size of a purchase set, computed only when invoke runs. Kind 0
 * labels the size as a processing batch, and any other kind labels it as a query result.
 */
package app.billing2;

import java.util.HashSet;

import kotlin.jvm.functions.Function0;

public final class PurchaseCountLogger implements Function0 {
    public final int kind;
    public final HashSet purchases;

    public PurchaseCountLogger(HashSet hashSet, int i) {
        this.kind = i;
        this.purchases = hashSet;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Example: a set of 3 purchases gives "processPurchases newBatch content 3".
                return "processPurchases newBatch content " + this.purchases.size();
            default:
                return "queryPurchasesAsync INAPP purchasesResult: " + this.purchases.size();
        }
    }
}
