/*
 * Builds log text for one purchase on demand, as a Function0. The text is only computed when the
 * logger calls invoke. Product lists are joined with ", " by hand, without a separator before the
 * first entry or after the last.
 */
package app.billing2;

import com.android.billingclient.api.Purchase;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function0;

public final class PurchaseLogSupplier implements Function0 {
    public final int kind;
    public final Purchase purchase;

    public PurchaseLogSupplier(Purchase purchase, int i) {
        this.kind = i;
        this.purchase = purchase;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Kinds 0 and 1 list the products after different prefixes. Any other kind logs the order
        // id and the token.
        switch (this.kind) {
            case 0:
                {
                    // The prefix ends in two spaces, so the first product follows after a double
                    // space.
                    StringBuilder sb = new StringBuilder("can't verify purchase: sku  ");
                    List skus = this.purchase.getProducts();
                    // Join the SKUs with ", "
                    StringBuilder joined = new StringBuilder();
                    Iterator iterator = skus.iterator();
                    // An empty product list leaves the joined text empty, and the message ends at
                    // the prefix. Products ["a", "b"] give "a, b".
                    if (iterator.hasNext()) {
                        while (true) {
                            joined.append((CharSequence) iterator.next());
                            if (!iterator.hasNext()) {
                                break;
                            }
                            joined.append((CharSequence) ", ");
                        }
                    }
                    return sb.append(joined.toString()).toString();
                }
            case 1:
                {
                    StringBuilder sb2 = new StringBuilder("Received a pending purchase of SKU: ");
                    List pendingSkus = this.purchase.getProducts();
                    StringBuilder joined2 = new StringBuilder();
                    Iterator iterator2 = pendingSkus.iterator();
                    if (iterator2.hasNext()) {
                        while (true) {
                            joined2.append((CharSequence) iterator2.next());
                            if (!iterator2.hasNext()) {
                                break;
                            }
                            joined2.append((CharSequence) ", ");
                        }
                    }
                    return sb2.append(joined2.toString()).toString();
                }
            default:
                {
                    final Purchase purchase = this.purchase;
                    // Order id and token are printed as returned, so a null shows as "null".
                    return "acknowledgeNonConsumablePurchasesAsync OrderId=" + purchase.getOrderId() + ", purchase.Token=" + purchase.getPurchaseToken();
                }
        }
    }
}
