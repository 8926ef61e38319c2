package app.billing2;

import A1.LoadAsyncContinuation;

import app.dalridex.AppStartupHandler;
import app.util.Logger;
import app.util2.AppUtils;

import dao.BillingStore;
import dao.ClearStatement;
import dao.HistoryDao;
import dao.PurchaseDao;

import events.EventBus;

import android.app.job.JobParameters;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import androidx.constraintlayout.motion.widget.ViewTransition;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;
import androidx.room.MultiInstanceInvalidationClient;
import androidx.room.MultiInstanceInvalidationClient$callback$1;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.TransactionExecutor;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.window.embedding.ExtensionEmbeddingBackend;
import androidx.window.layout.SidecarWindowBackend;
import androidx.window.layout.WindowLayoutInfo;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.background.greedy.TimeLimiter;
import androidx.work.impl.constraints.trackers.ConstraintTracker;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalListeners;
import com.google.common.cache.RemovalNotification;
import com.sylerel.medical.app.ads.adsnetworks.admob.InterstitialAdsHelperAdMob;
import com.sylerel.medical.app.ads.adsnetworks.admob.RewardedAdsHelperAdMob;
import com.sylerel.medical.app.billingrepo.localbilling.LocalBillingDb;
import com.sylerel.medical.app.billingrepo.localbilling.LocalBillingDb_Impl;
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.android.HandlerContext;

/**
 * One runnable for many posted actions. kind picks the action, and owner and payload are cast to
 * the types that action expects. Kinds 0 and 1 work on the local billing database, and the rest
 * forward to a static helper.
 */
public final class BillingTask implements Runnable {
    public final int kind;
    public final Object owner;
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
                    // getClass() only fails fast if the owner is null.
                    purchaseManager.getClass();
                    Logger.logDebug(new LoadAsyncContinuation(29));
                    LocalBillingDb localBillingDb = purchaseManager.database;
                    PurchaseDao purchaseDao = localBillingDb.purchaseDao();
                    RoomDatabase roomDatabase = (LocalBillingDb_Impl) purchaseDao.database;
                    // Room throws here if the thread is already inside a suspending transaction.
                    roomDatabase.assertNotSuspendingTransaction();
                    SharedSQLiteStatement sharedSQLiteStatement = (ClearStatement) purchaseDao.clearStatement;
                    // The shared statement is acquired before the transaction and released in
                    // finally, so it goes back even when the delete fails.
                    SupportSQLiteStatement acquire = sharedSQLiteStatement.acquire();
                    roomDatabase.beginTransaction();
                    try {
                        acquire.executeUpdateDelete();
                        // If this line is not reached, endTransaction rolls the delete back.
                        roomDatabase.setTransactionSuccessful();
                    } finally {
                        roomDatabase.endTransaction();
                        sharedSQLiteStatement.release(acquire);
                    }
                    BillingStore billingStore = localBillingDb.skuDao();
                    RoomDatabase roomDatabase2 = (LocalBillingDb_Impl) billingStore.database;
                    roomDatabase2.assertNotSuspendingTransaction();
                    SharedSQLiteStatement sharedSQLiteStatement2 = (ClearStatement) billingStore.clearStatement;
                    // Same pattern as above for the second table, which is cleared before the new
                    // batch is stored.
                    SupportSQLiteStatement acquire2 = sharedSQLiteStatement2.acquire();
                    roomDatabase2.beginTransaction();
                    try {
                        acquire2.executeUpdateDelete();
                        roomDatabase2.setTransactionSuccessful();
                    } finally {
                        roomDatabase2.endTransaction();
                        sharedSQLiteStatement2.release(acquire2);
                    }
                    // One transaction per SKU, so a failure partway through keeps the SKUs already
                    // updated.
                    for (String str : (ArrayList<String>) purchaseManager.skus) {
                        HistoryDao historyDao = localBillingDb.historyDao();
                        RoomDatabase roomDatabase3 = (LocalBillingDb_Impl) historyDao.database;
                        roomDatabase3.beginTransaction();
                        try {
                            EventBus.updateSku(historyDao, str, true);
                            roomDatabase3.setTransactionSuccessful();
                        } finally {
                            roomDatabase3.endTransaction();
                        }
                    }
                    HashSet hashSet = (HashSet) this.payload;
                    // An empty batch skips storing and acknowledging. The ads flag is saved as
                    // false and purchasing is posted as true.
                    if (!hashSet.isEmpty()) {
                        // The first list collects purchases to acknowledge and the second collects
                        // purchases to store. A verified entry goes into both.
                        ArrayList arrayList = new ArrayList<>();
                        ArrayList arrayList2 = new ArrayList<>();
                        Logger.logDebug(new PurchaseCountLogger(hashSet, 0));
                        for (Purchase purchase : (HashSet<Purchase>) hashSet) {
                            // Entries whose b() is 1 must also pass the signature check. Entries
                            // whose b() is 2 are stored without a check. All other entries are
                            // dropped.
                            if (purchase.b() == 1) {
                                try {
                                    if (AppUtils.verifySignature(purchase.a, purchase.b)) {
                                        arrayList.add(purchase);
                                        arrayList2.add(purchase);
                                    }
                                } catch (IOException e) {
                                    // A failed check is logged and only that purchase is skipped.
                                    // The rest of the batch still goes on.
                                    Logger.logError("BillingRepository", e, new PurchaseLogSupplier(purchase, 0));
                                }
                            } else if (purchase.b() == 2) {
                                Logger.logDebug(new PurchaseLogSupplier(purchase, 1));
                                arrayList2.add(purchase);
                            }
                        }
                        BillingStore billingStore2 = localBillingDb.skuDao();
                        RoomDatabase roomDatabase4 = (LocalBillingDb_Impl) billingStore2.database;
                        roomDatabase4.beginTransaction();
                        try {
                            // The table was cleared above, so after this insert it holds only this
                            // batch.
                            app.util3.AppUtils.insertPurchases(billingStore2, arrayList2);
                            roomDatabase4.setTransactionSuccessful();
                        } finally {
                            roomDatabase4.endTransaction();
                        }
                        for (Purchase purchase2 : (ArrayList<Purchase>) arrayList) {
                            // A missing acknowledged key counts as true, so such a purchase goes
                            // to the settings path and no acknowledge request is sent.
                            if (purchase2.c.optBoolean("acknowledged", true)) {
                                Logger.logDebug(new PurchaseLogSupplier(purchase2, 2));
                                PreferencesHelper.loadSettingsFromJava(new LoadAsyncBlock(purchaseManager, purchase2));
                                continue;
                            }
                            String c = purchase2.c();
                            if (c == null) {
                                // A null token aborts the rest of the loop, but requests already
                                // sent for earlier purchases stand.
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                            AppStartupHandler appStartupHandler = new AppStartupHandler();
                            appStartupHandler.value = c;
                            // The acknowledge call is asynchronous, and LoadAsyncBlock handles its
                            // result for this purchase.
                            purchaseManager.billingClient.a(appStartupHandler, new LoadAsyncBlock(purchaseManager, purchase2));
                        }
                    } else {
                        PreferencesHelper.savePurchase(null, PreferencesHelper.Purchase.DISABLE_ADS, false);
                        purchaseManager.purchasing.postValue(Boolean.TRUE);
                    }
                    return;
                }
            case 1:
                {
                    SkuDetails skuDetails = (SkuDetails) this.payload;
                    HistoryDao historyDao = ((PurchaseManager) this.owner).database.historyDao();
                    RoomDatabase roomDatabase = (LocalBillingDb_Impl) historyDao.database;
                    roomDatabase.beginTransaction();
                    try {
                        // Storing the SKU details runs in its own transaction, so a failure rolls
                        // back only this insert.
                        EventBus.insertSkuDetails(historyDao, skuDetails);
                        roomDatabase.setTransactionSuccessful();
                    } finally {
                        roomDatabase.endTransaction();
                    }
                    return;
                }
            case 2:
                ViewTransition.a((ViewTransition) this.owner, (View[]) this.payload);
                return;
            case 3:
                ResourcesCompat.FontCallback.a((ResourcesCompat.FontCallback) this.owner, (Typeface) this.payload);
                return;
            case 4:
                MultiInstanceInvalidationClient$callback$1.a((MultiInstanceInvalidationClient) this.owner, (String[]) this.payload);
                return;
            case 5:
                TransactionExecutor.a((Runnable) this.owner, (TransactionExecutor) this.payload);
                return;
            case 6:
                ExtensionEmbeddingBackend.SplitListenerWrapper.a((ExtensionEmbeddingBackend.SplitListenerWrapper) this.owner, (ArrayList) this.payload);
                return;
            case 7:
                SidecarWindowBackend.WindowLayoutChangeCallbackWrapper.a((SidecarWindowBackend.WindowLayoutChangeCallbackWrapper) this.owner, (WindowLayoutInfo) this.payload);
                return;
            case 8:
                TimeLimiter.a((TimeLimiter) this.owner, (StartStopToken) this.payload);
                return;
            case 9:
                ConstraintTracker.a((List) this.owner, (ConstraintTracker) this.payload);
                return;
            case 10:
                JobInfoSchedulerService.a((JobInfoSchedulerService) this.owner, (JobParameters) this.payload);
                return;
            case 11:
                RemovalListeners.a((RemovalListener) this.owner, (RemovalNotification) this.payload);
                return;
            case 12:
                InterstitialAdsHelperAdMob.retryLoad((InterstitialAdsHelperAdMob) this.owner, (Context) this.payload);
                return;
            case 13:
                RewardedAdsHelperAdMob.reloadFromRetry((RewardedAdsHelperAdMob) this.owner, (Context) this.payload);
                return;
            case 14:
                FragmentStrictMode.b((FragmentStrictMode.Policy) this.owner, (Violation) this.payload);
                return;
            case 15:
                FragmentStrictMode.a((String) this.owner, (Violation) this.payload);
                return;
            default:
                HandlerContext.a((CancellableContinuation) this.owner, (HandlerContext) this.payload);
                return;
        }
    }
}
