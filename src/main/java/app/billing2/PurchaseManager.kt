package app.billing2

import P3.x
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.room.Room
import androidx.room.RoomSQLiteQuery
import com.google.android.gms.internal.play_billing.zzco
import com.google.android.gms.internal.play_billing.zze
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.billingrepo.localbilling.LocalBillingDb
import com.sylerel.medical.app.billingrepo.localbilling.LocalBillingDb_Impl
import app.container.AppContainer
import dao.LiveQueryCallable
import app.util.AppExecutors
import app.util.Logger

/**
 * in-app purchases manager.
 */
class PurchaseManager(val application: MyApplication) : LifecycleObserver,
    z.g_2, z.c_2 {
    /**
     * The product ids sent in the details query in c(). Only ids listed here get details back.
     */
    val skus: ArrayList<String> = arrayListOf("com.ads.disable", "sale1")
    val purchaseMessage: MutableLiveData<String> = MutableLiveData()
    val purchasing: MutableLiveData<Boolean> = MutableLiveData()
    var billingClient: z.b? = null
    var reconnectMilliseconds = 1000
    val database: LocalBillingDb
    val augmentedSkuDetails: LiveData<*>
    val premiumInfo: LiveData<*>
    val purchases: LiveData<*>

    init {
        // The inner null check stops two threads that both saw null from building two databases.
        // fallbackToDestructiveMigration drops the stored tables on a schema change instead of
        // failing.
        database = LocalBillingDb.instance ?: synchronized(LocalBillingDb) {
            LocalBillingDb.instance ?: Room.databaseBuilder(
                application.applicationContext,
                LocalBillingDb::class.java, "purchase_db"
            ).fallbackToDestructiveMigration().build().also { LocalBillingDb.instance = it }
        }
        val skuDetailsDao = database.skuDetailsDao()
        val skuDetailsQuery = RoomSQLiteQuery.acquire("SELECT * FROM AugmentedSkuDetails WHERE type = 'inapp'", 0)
        // Each LiveData reruns its query whenever the named table is invalidated, so writes to the
        // database reach observers without manual refresh.
        augmentedSkuDetails = (skuDetailsDao.database as LocalBillingDb_Impl).invalidationTracker
            .createLiveData(arrayOf("AugmentedSkuDetails"), false, LiveQueryCallable(skuDetailsDao, skuDetailsQuery, 0))
        val premiumInfoDao = database.premiumInfoDao()
        val premiumInfoQuery = RoomSQLiteQuery.acquire("SELECT * FROM premium_info LIMIT 1", 0)
        premiumInfo = (premiumInfoDao.database as LocalBillingDb_Impl).invalidationTracker
            .createLiveData(arrayOf("premium_info"), false, LiveQueryCallable(premiumInfoDao, premiumInfoQuery, 1))
        val purchaseDao = database.purchaseDao()
        val purchasesQuery = RoomSQLiteQuery.acquire("SELECT * FROM purchase_table", 0)
        purchases = (purchaseDao.database as LocalBillingDb_Impl).invalidationTracker
            .createLiveData(arrayOf("purchase_table"), false, LiveQueryCallable(purchaseDao, purchasesQuery, 2))
    }

    override fun a() {
        Logger.logDebug { "Connecting BillingClient" }
        // Needs startBilling to have set billingClient, otherwise !! throws. While c() is true
        // nothing is started, so repeated calls are harmless.
        if (!billingClient!!.c()) {
            billingClient!!.f(this)
        }
    }

    /**
     * On code 0, details are fetched through CallbackAdapter2 id 0, owned purchases are re-queried
     * and the message is cleared. On any other code the purchasing flag is cleared and b is shown
     * as the message.
     */
    override fun c(billingResult: z.d) {
        when (billingResult.a) {
            0 -> {
                Logger.logDebug { "Billing setup finished" }
                val params: z.h = z.h.f().apply {
                    g(skus)
                    h()
                }.c()
                Logger.logDebug { "Query product details" }
                billingClient!!.e(
                    params,
                    CallbackAdapter2(this, 0)
                )
                queryInAppPurchases()
                purchaseMessage.postValue("")
            }

            3 -> {
                purchasing.postValue(false)
                purchaseMessage.postValue(billingResult.b)
                Logger.logDebug { "Purchase purchaseResult failed:$billingResult" }
            }

            else -> {
                Logger.logDebug { "Purchase purchaseResult updated:$billingResult" }
                purchasing.postValue(false)
                purchaseMessage.postValue(billingResult.b)
            }
        }
    }

    /**
     * Code -1 reconnects through a(). Code 7, logged as already owned, re-queries owned purchases
     * so the local records catch up.
     */
    override fun d(billingResult: z.d, purchaseList: List<*>?) {
        when (billingResult.a) {
            -1 -> a()

            0 -> {
                if (purchaseList != null) {
                    val purchases =
                        HashSet(purchaseList)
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
        // Needs startBilling to have run first, otherwise !! throws.
        val client = billingClient!!
        val listener = CallbackAdapter(this, 0)
        // On any failure the listener gets an empty list.
        if (!client.c()) {
            client.v(2, 9, z.v_2.m)
            listener.a(zzco.zzl())
        } else if (TextUtils.isEmpty("inapp")) {
            zze.zzl("BillingClient", "Please provide a valid product type.")
            client.v(50, 9, z.v_2.h)
            listener.a(zzco.zzl())
        } else if (z.b.g(r1.l_2(client, listener, 5), 30000L, x(client, listener, 16), client.t(), client.j()) == null) {
            client.v(25, 9, client.h())
            listener.a(zzco.zzl())
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun startBilling() {
        Logger.logDebug { "PurchaseManager ON_START" }
        Logger.logDebug { "Starting BillingClient" }
        val context = application.applicationContext
        val builder = z.a_2(context)
        builder.a = AppContainer(25)
        builder.c = this
        if (context == null) {
            throw IllegalArgumentException("Please provide a valid Context.")
        }
        if (builder.c == null) {
            throw IllegalArgumentException("Please provide a valid listener for purchases updates.")
        }
        if (builder.a == null) {
            throw IllegalArgumentException("Pending purchases for one-time products must be supported.")
        }
        val client: z.b
        if (builder.c != null) {
            val pendingParams = builder.a
            val listener = builder.c
            client = if (builder.a()) z.q_2(pendingParams, context, listener) else z.b(pendingParams, context, listener)
        } else {
            val pendingParams = builder.a
            client = if (builder.a()) z.q_2(pendingParams, context) else z.b(pendingParams, context)
        }
        // Must be assigned before a(), because a() dereferences billingClient.
        billingClient = client
        a()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stopBilling() {
        Logger.logDebug { "PurchaseManager ON_STOP" }
        // The connection is ended only while c() is true. The next ON_START replaces the client
        // with a new one.
        if (billingClient!!.c()) {
            Logger.logDebug { "Ending BillingClient" }
            billingClient!!.b()
            Logger.logDebug { "Reset retries counter" }
        }
    }

    companion object {
        @Volatile
        var instance: PurchaseManager? = null

        fun getInstance(): PurchaseManager {
            if (instance == null) {
                synchronized(PurchaseManager::class.java) {
                    if (instance == null) {
                        instance = PurchaseManager(MyApplication.instance)
                    }
                }
            }
            return instance!!
        }
    }
}
