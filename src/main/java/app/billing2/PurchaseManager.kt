/*
 * PurchaseManager keeps purchase state in step with the billing service and a local Room database.
 * ON_START builds a fresh BillingClient and connects; a successful setup queries product details
 * and owned purchases, and the callbacks hand results to BillingTask jobs on the shared executor.
 * Purchase updates arrive through onPurchasesUpdated, and the UI reads the three LiveData views
 * built over the database in init. Every method that touches billingClient dereferences it with
 * !!, so startBilling must run before any of them.
 */
package app.billing2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.room.Room
import androidx.room.RoomSQLiteQuery
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.billingrepo.localbilling.LocalBillingDb
import app.billing.LiveQueryCallable
import app.util.AppExecutors
import app.util.Logger

/**
 * in-app purchases manager.
 */
class PurchaseManager(val application: MyApplication) : LifecycleObserver,
    BillingClientStateListener, PurchasesUpdatedListener {
    /**
     * The product ids sent in the details query. Only ids listed here get details back.
     */
    val skus: ArrayList<String> = arrayListOf("com.ads.disable", "sale1")
    /**
     * Set to an empty string after a successful setup and to the debug message on failure;
     * postValue lets the billing callbacks update it from any thread.
     */
    val purchaseMessage: MutableLiveData<String> = MutableLiveData()
    /**
     * Within this class it is only ever posted false, on the setup failure branches.
     */
    @JvmField
    val purchasing: MutableLiveData<Boolean> = MutableLiveData()
    var billingClient: BillingClient? = null
    var reconnectMilliseconds = 1000
    @JvmField
    val database: LocalBillingDb
    val augmentedSkuDetails: LiveData<*>
    val premiumInfo: LiveData<*>
    val purchases: LiveData<*>

    /**
     * Double-checked creation of the shared database: the second null check inside the lock stops
     * two threads that both saw null from each building one. With fallbackToDestructiveMigration,
     * a schema version that has no migration drops and rebuilds the tables instead of failing.
     */
    init {
        database = LocalBillingDb.INSTANCE ?: synchronized(LocalBillingDb) {
            LocalBillingDb.INSTANCE ?: Room.databaseBuilder(
                application.applicationContext,
                LocalBillingDb::class.java, "purchase_db"
            ).fallbackToDestructiveMigration().build().also { LocalBillingDb.INSTANCE = it }
        }
        val skuDetailsDao = database.skuDetailsDao()
        val skuDetailsQuery = RoomSQLiteQuery.acquire("SELECT * FROM AugmentedSkuDetails WHERE type = 'inapp'", 0)
        // The LiveData reruns its query whenever the named table is invalidated and the LiveData
        // has active observers, so writes made by BillingTask reach the UI without a manual
        // refresh.
        augmentedSkuDetails = skuDetailsDao.database.invalidationTracker
            .createLiveData(arrayOf("AugmentedSkuDetails"), false, LiveQueryCallable(skuDetailsDao.database, skuDetailsQuery, 0))
        val premiumInfoDao = database.premiumInfoDao()
        // LIMIT 1 means observers get at most one premium row.
        val premiumInfoQuery = RoomSQLiteQuery.acquire("SELECT * FROM premium_info LIMIT 1", 0)
        premiumInfo = premiumInfoDao.database.invalidationTracker
            .createLiveData(arrayOf("premium_info"), false, LiveQueryCallable(premiumInfoDao.database, premiumInfoQuery, 1))
        val purchaseDao = database.purchaseRecordDao()
        val purchasesQuery = RoomSQLiteQuery.acquire("SELECT * FROM purchase_table", 0)
        purchases = purchaseDao.db.invalidationTracker
            .createLiveData(arrayOf("purchase_table"), false, LiveQueryCallable(purchaseDao.db, purchasesQuery, 2))
    }

    /**
     * Reconnects at once, with no delay or retry limit.
     */
    override fun onBillingServiceDisconnected() {
        connectBillingClient()
    }

    fun connectBillingClient() {
        Logger.logDebug { "Connecting BillingClient" }
        // Needs startBilling to have set billingClient, otherwise !! throws. While the client is
        // ready nothing is started, so repeated calls are harmless.
        if (!billingClient!!.isReady) {
            billingClient!!.startConnection(this)
        }
    }

    /**
     * On code 0, details are fetched through CallbackAdapter2 id 0, owned purchases are re-queried
     * and the message is cleared. On any other code the purchasing flag is cleared and the debug
     * message is shown.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Code 3 and the else branch have the same effect on state and differ only in the log
        // text.
        when (billingResult.responseCode) {
            0 -> {
                Logger.logDebug { "Billing setup finished" }
                val params = SkuDetailsParams.newBuilder()
                    .setSkusList(skus)
                    .setType(BillingClient.SkuType.INAPP)
                    .build()
                Logger.logDebug { "Query product details" }
                // The query runs asynchronously; the adapter starts one BillingTask per returned
                // product.
                billingClient!!.querySkuDetailsAsync(
                    params,
                    CallbackAdapter2(this, 0)
                )
                // Runs right after the details request, without waiting for its answer, so the two
                // results can reach the database in either order.
                queryInAppPurchases()
                purchaseMessage.postValue("")
            }

            3 -> {
                purchasing.postValue(false)
                purchaseMessage.postValue(billingResult.debugMessage)
                Logger.logDebug { "Purchase purchaseResult failed:$billingResult" }
            }

            else -> {
                Logger.logDebug { "Purchase purchaseResult updated:$billingResult" }
                purchasing.postValue(false)
                purchaseMessage.postValue(billingResult.debugMessage)
            }
        }
    }

    /**
     * Code -1 reconnects. Code 7, logged as already owned, re-queries owned purchases
     * so the local records catch up.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchaseList: List<Purchase>?) {
        when (billingResult.responseCode) {
            -1 -> connectBillingClient()

            0 -> {
                // Copying into a HashSet removes equal purchases before the batch is handed off.
                if (purchaseList != null) {
                    val purchases =
                        HashSet(purchaseList)
                    // Kind 0 is the same kind used for the owned-purchase query, so fresh
                    // purchases and re-queried ones are stored the same way, off the calling
                    // thread.
                    AppExecutors.executor().execute(BillingTask(this, purchases, 0))
                } else {
                    Logger.logBillingError {
                        "Purchase purchaseResult isOk, but purchases is null"
                    }
                }
            }

            7 -> {
                Logger.logDebug {
                    "Purchase purchaseResult item already owned:$billingResult"
                }
                queryInAppPurchases()
            }

            else -> Logger.logDebug {
                "Purchase purchaseResult error:$billingResult"
            }
        }
    }

    fun queryInAppPurchases() {
        Logger.logDebug { "Querying inapp purchases" }
        // Throws if startBilling has not run yet.
        val client = billingClient!!
        // The listener hands the owned purchases to BillingTask kind 0.
        client.queryPurchasesAsync(BillingClient.SkuType.INAPP, CallbackAdapter(this, 0))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun startBilling() {
        Logger.logDebug { "PurchaseManager ON_START" }
        Logger.logDebug { "Starting BillingClient" }
        val context = application.applicationContext
        // setListener(this) routes every purchase update from this client to onPurchasesUpdated.
        val client = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        // Must be assigned before connectBillingClient(), which dereferences billingClient.
        billingClient = client
        connectBillingClient()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stopBilling() {
        Logger.logDebug { "PurchaseManager ON_STOP" }
        // The connection is ended only while the client is ready. The next ON_START replaces the
        // client with a new one.
        if (billingClient!!.isReady) {
            Logger.logDebug { "Ending BillingClient" }
            billingClient!!.endConnection()
            Logger.logDebug { "Reset retries counter" }
        }
    }

    companion object {
        @Volatile
        @JvmField
        var instance: PurchaseManager? = null

        fun getInstance(): PurchaseManager {
            if (instance == null) {
                synchronized(PurchaseManager::class.java) {
                    if (instance == null) {
                        // The first caller creates the manager from the application instance; the
                        // database is set up in init at that moment.
                        instance = PurchaseManager(MyApplication.instance)
                    }
                }
            }
            return instance!!
        }
    }
}
