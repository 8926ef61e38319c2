/*
 * Runs one billing database job, picked by kind, on whatever thread calls run. For a purchase
 * batch, it empties the premium info and purchase record tables and calls updateSku with true for
 * every SKU the manager lists. It then stores signed and pending purchases. Each signed purchase
 * is then either sent down the settings path or acknowledged through the billing client. An empty
 * batch instead saves the ad-removal purchase as false. Each write runs in its own Room
 * transaction, so a later failure does not undo steps that have already committed.
 */
package app.billing2;

import app.billing.PremiumInfoDao;
import app.billing.PurchaseRecordDao;
import app.billing.SkuDetailsDao;
import app.util.Logger;
import app.util2.AppUtils;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.sylerel.medical.app.billingrepo.localbilling.LocalBillingDb;
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * One runnable for the billing database actions. kind picks the action, and owner and payload are
 * cast to the types that action expects: 0 stores a batch of purchases, 1 stores product details.
 */
public final class BillingTask implements Runnable {
    /**
     * 0 selects the purchase batch path. Every other value inserts one product details row.
     */
    public final int kind;
    /**
     * Cast to PurchaseManager on both paths.
     */
    public final Object owner;
    /**
     * Must be a HashSet of Purchase for kind 0 and a SkuDetails otherwise. A wrong type throws
     * ClassCastException inside run.
     */
    public final Object payload;

    public BillingTask(Object obj, Object obj2, int i) {
        this.kind = i;
        this.owner = obj;
        this.payload = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    // Clear the local tables, then store the new batch and acknowledge verified purchases
                    PurchaseManager purchaseManager = (PurchaseManager) this.owner;
                    // Throws NullPointerException before any table is touched if owner is null.
                    purchaseManager.getClass();
                    Logger.logDebug(() -> "processPurchases called");
                    LocalBillingDb localBillingDb = purchaseManager.database;
                    PremiumInfoDao premiumInfoDao = localBillingDb.premiumInfoDao();
                    RoomDatabase roomDatabase = premiumInfoDao.database;
                    roomDatabase.assertNotSuspendingTransaction();
                    SharedSQLiteStatement sharedSQLiteStatement = premiumInfoDao.clearStatement;
                    // The statement is acquired before the transaction and released in finally, so
                    // it goes back to Room's shared pool even when the delete throws.
                    // endTransaction rolls back unless setTransactionSuccessful was reached.
                    SupportSQLiteStatement acquire = sharedSQLiteStatement.acquire();
                    roomDatabase.beginTransaction();
                    try {
                        acquire.executeUpdateDelete();
                        roomDatabase.setTransactionSuccessful();
                    } finally {
                        roomDatabase.endTransaction();
                        sharedSQLiteStatement.release(acquire);
                    }
                    PurchaseRecordDao purchaseRecordDao = localBillingDb.purchaseRecordDao();
                    RoomDatabase roomDatabase2 = purchaseRecordDao.db;
                    roomDatabase2.assertNotSuspendingTransaction();
                    SharedSQLiteStatement sharedSQLiteStatement2 = purchaseRecordDao.clearStatement;
                    SupportSQLiteStatement acquire2 = sharedSQLiteStatement2.acquire();
                    roomDatabase2.beginTransaction();
                    try {
                        acquire2.executeUpdateDelete();
                        roomDatabase2.setTransactionSuccessful();
                    } finally {
                        roomDatabase2.endTransaction();
                        sharedSQLiteStatement2.release(acquire2);
                    }
                    // One transaction per SKU, so if a later update throws, the earlier updates
                    // stay committed.
                    for (String str : purchaseManager.getSkus()) {
                        SkuDetailsDao skuDetailsDao = localBillingDb.skuDetailsDao();
                        RoomDatabase roomDatabase3 = skuDetailsDao.database;
                        roomDatabase3.beginTransaction();
                        try {
                            skuDetailsDao.updateSku(str, true);
                            roomDatabase3.setTransactionSuccessful();
                        } finally {
                            roomDatabase3.endTransaction();
                        }
                    }
                    HashSet hashSet = (HashSet) this.payload;
                    if (!hashSet.isEmpty()) {
                        // arrayList holds only signed purchases, which are acknowledged later.
                        // arrayList2 also holds pending ones and is what gets stored. Example: one
                        // signed, one pending and one failing the signature check give sizes 1 and
                        // 2.
                        ArrayList arrayList = new ArrayList<>();
                        ArrayList arrayList2 = new ArrayList<>();
                        Logger.logDebug(new PurchaseCountLogger(hashSet, 0));
                        for (Purchase purchase : (HashSet<Purchase>) hashSet) {
                            // Purchased entries must also pass the signature check. Pending
                            // entries are stored without a check. All other entries are dropped.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                try {
                                    // A false result drops the purchase without a log entry. Only
                                    // an IOException is logged.
                                    if (AppUtils.verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
                                        arrayList.add(purchase);
                                        arrayList2.add(purchase);
                                    }
                                } catch (IOException e) {
                                    Logger.logError("BillingRepository", e, new PurchaseLogSupplier(purchase, 0));
                                }
                            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                Logger.logDebug(new PurchaseLogSupplier(purchase, 1));
                                arrayList2.add(purchase);
                            }
                        }
                        if (arrayList.isEmpty()) {
                            // No verified purchase will report back, so the waiting start-up is
                            // released here.
                            purchaseManager.purchasing.postValue(Boolean.TRUE);
                        }
                        PurchaseRecordDao purchaseRecordDao2 = localBillingDb.purchaseRecordDao();
                        RoomDatabase roomDatabase4 = purchaseRecordDao2.db;
                        roomDatabase4.beginTransaction();
                        try {
                            // All stored purchases go in one transaction, so either the whole list
                            // is written or none of it is.
                            app.util3.AppUtils.insertPurchases(purchaseRecordDao2, arrayList2);
                            roomDatabase4.setTransactionSuccessful();
                        } finally {
                            roomDatabase4.endTransaction();
                        }
                        for (Purchase purchase2 : (ArrayList<Purchase>) arrayList) {
                            // An acknowledged purchase goes to the settings path and no
                            // acknowledge request is sent.
                            if (purchase2.isAcknowledged()) {
                                Logger.logDebug(new PurchaseLogSupplier(purchase2, 2));
                                PreferencesHelper.loadSettingsFromJava(new LoadAsyncBlock(purchaseManager, purchase2));
                                continue;
                            }
                            String c = purchase2.getPurchaseToken();
                            if (c == null) {
                                // This exception leaves run, and the purchases after this one are
                                // not acknowledged. Tables and stored records written earlier stay
                                // committed.
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(c).build();
                            // The result of the acknowledge request is delivered to a
                            // LoadAsyncBlock, the same type the settings path receives.
                            purchaseManager.getBillingClient().acknowledgePurchase(params, new LoadAsyncBlock(purchaseManager, purchase2));
                        }
                    } else {
                        // Reached only when the batch is empty. Nothing is stored here, but the
                        // tables were already cleared above.
                        PreferencesHelper.savePurchase(null, PreferencesHelper.Purchase.DISABLE_ADS, false);
                        purchaseManager.purchasing.postValue(Boolean.TRUE);
                    }
                    return;
                }
            default:
                {
                    // Reached for any kind other than 0. Stores one product details row in its own
                    // transaction.
                    SkuDetails skuDetails = (SkuDetails) this.payload;
                    SkuDetailsDao skuDetailsDao = ((PurchaseManager) this.owner).database.skuDetailsDao();
                    RoomDatabase roomDatabase = skuDetailsDao.database;
                    roomDatabase.beginTransaction();
                    try {
                        skuDetailsDao.insertSkuDetails(skuDetails);
                        roomDatabase.setTransactionSuccessful();
                    } finally {
                        roomDatabase.endTransaction();
                    }
                    return;
                }
        }
    }
}
