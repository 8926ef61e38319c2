/*
 * Shows the premium purchase screen, either as a fullscreen WebView that renders HTML pages from
 * locally stored packs or, as a fallback, as a native layout. onCreate chooses the mode. It then
 * merges four BillingViewModel LiveData sources into one PremiumState, and every emission goes to
 * onPremiumDataChanged. That method either loads a page chosen from the purchase and price data or
 * fills the native views through the two updateUI overloads. Buying runs PremiumPurchaseAction on
 * an executor; an EventPurchaseAcknowledged received over EventBus while resumed restarts the app
 * through FirstPrepare. The saleid value switches prices and pages between the "com.ads.disable"
 * product and the "sale1" offer.
 */
package com.sylerel.medical.app.ui.premiumscreen

import app.container.AppContainer
import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.webkit.WebViewAssetLoader
import app.billing.BillingViewModel
import app.billing2.PremiumPurchaseAction
import app.billing2.PurchaseManager
import app.billing.PremiumInfoEntity
import app.billing.SkuDetailsEntity
import app.livedata.combine
import app.premium.ErrorWebViewClient
import app.premium.PremiumJsBridge
import app.premium.PremiumLauncher
import app.premium.PremiumState
import app.premium.PriceWebViewClient
import app.premium.PurchaseWebViewClient
import app.premium.SalePriceWebViewClient
import app.premium.SavePremiumShowTime
import app.util.AppExecutors
import app.util.PremiumBayPack
import org.greenrobot.eventbus.EventBus
import callbacks.EventPurchaseAcknowledged
import com.android.billingclient.api.Purchase
import com.google.android.play.core.splitcompat.SplitCompat
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.common.LocaleHelper
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PremiumBayActivity : AppCompatActivity() {
    /**
     * Source label for analytics and purchases; onCreate sets it before startFullscreenWebView,
     * which passes it to the JS bridge, and onBuyClick receives it later.
     */
    private lateinit var placeFrom: String
    /**
     * Product id to purchase, replaced by the "saleid" intent extra when present; the value
     * "sale1" selects sale prices and the sale page.
     */
    private var saleid = "com.ads.disable"
    private var billingViewModel: BillingViewModel? = null

    /**
     * Scans linearly and returns the first match's price with a leading " - " so callers can
     * append it straight to button text, e.g. sku "com.ads.disable" priced "$2.99" gives " -
     * $2.99"; a null or absent sku gives "".
     */
    private fun getPrice(sku: String?, skuDetailsList: List<SkuDetailsEntity>): String {
        skuDetailsList.forEach { details ->
            if (details.sku == sku)
                return " - ${details.price}"
        }
        return ""
    }

    /**
     * Non-null only after startFullscreenWebView ran, and onPremiumDataChanged uses that to pick
     * the WebView or native branch.
     */
    private var webView: WebView? = null



    /**
     * Network loads are blocked, so pages come only through the asset loader set up in
     * onPremiumDataChanged; JavaScript is on so pages can reach PremiumJsBridge as
     * "AndroidInterface". The bridge captures placeFrom and saleid when built, so both must be
     * read from the intent first.
     */
    private fun startFullscreenWebView(savedInstanceState: Bundle?) {
        // Скрываем статус-бар
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Устанавливаем макет с WebView
        setContentView(R.layout.activity_fullscreen_webview)

        webView = findViewById<WebView?>(R.id.webView)
        webView?.apply {
            settings.apply {
                blockNetworkLoads = true
                allowFileAccess = true
                setJavaScriptEnabled(true)
            }
            addJavascriptInterface(
                PremiumJsBridge(context, placeFrom, saleid),
                "AndroidInterface"
            )
        }
    }

    /**
     * Wraps the base context with the saved locale before super sees it, then makes installed
     * split-module resources reachable from this activity.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(base))
        SplitCompat.installActivity(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate so views inflated afterwards use the chosen language.
        StaticData.applyLanguage(this)

        super.onCreate(savedInstanceState)

        // Default source label; if extras exist, Bundle.getString(key, default) keeps the default
        // for a missing key.
        placeFrom = getString(R.string.BuyEventStartFromPremiumActivity)
        intent.extras?.apply {
            placeFrom = getString(ARG_FROM_ID, getString(R.string.BuyEventStartFromPremiumActivity))
            saleid = getString(ARG_SALE_ID, "com.ads.disable")
        }
        val config = MyApplication.getComponent().config

        val url = config.premiumBayPackUrl
        // The WebView is used only when a pack URL is configured, it is not the
        // "native_premium_app_url" placeholder, and PremiumBayPack reports everything
        // parsed. Otherwise the native layout is shown.
        val isWebViewAvailable = !url.isNullOrEmpty() &&
                url != "native_premium_app_url" &&
                PremiumBayPack.isUnpacked

        if (isWebViewAvailable) {
            startFullscreenWebView(savedInstanceState)
        } else {
            // Native fallback: hides the offline-images and scan rows and wires the cancel button;
            // the buy button is wired later in updateUI.
            setContentView(R.layout.activity_premium_bay)

            // Скрываем элементы
            findViewById<View>(R.id.imgOfflineImages).visibility = View.GONE
            findViewById<View>(R.id.txtOfflineImages).visibility = View.GONE
            findViewById<View>(R.id.imgScan).visibility = View.GONE
            findViewById<View>(R.id.txtScan).visibility = View.GONE
            findViewById<Button>(R.id.cancelButton).setOnClickListener { view -> onCancelClick(this, view) }

        }
        // Activity-scoped ViewModel, so it outlives configuration changes and the same billing
        // data is observed again after rotation.
        billingViewModel = ViewModelProvider(this)[BillingViewModel::class.java]

        // Получаем LiveData из ViewModel
        val purchasesLiveData = billingViewModel!!.purchases
        val premiumInfoLiveData = billingViewModel!!.premiumInfo
        val errorLiveData = billingViewModel!!.billingErrors
        // billingStatus is the fourth combined source; its value is cast below to
        // List<SkuDetailsEntity> and used as price data in every later step.
        val statusLiveData = billingViewModel!!.billingStatus

        // Комбинируем их в единый LiveData
        combine(
            purchasesLiveData,
            premiumInfoLiveData,
            errorLiveData,
            statusLiveData,
        ) { purchases, premiumInfo, error, skuDetails ->
            combinePremiumState(
                purchases as List<Purchase>?,
                premiumInfo as PremiumInfoEntity?,
                error as String?,
                skuDetails as List<SkuDetailsEntity>?,
            )
        }.observe(this) { premiumState -> onPremiumDataChanged(this, premiumState) }

        // Records the show time off the main thread, in the application component's scope rather
        // than the activity's.
        MyApplication.getComponent().scope.launch(Dispatchers.IO) {
            SavePremiumShowTime()()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        // Paired with the registration in onResume, so bus events reach this screen only while it
        // is resumed.
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    /**
     * As a sticky subscriber, this also receives a EventPurchaseAcknowledged posted while the activity was
     * paused, as soon as onResume registers it again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onStartRestartAfterPurchase(event: EventPurchaseAcknowledged) {
        // This clears every sticky event on the bus, not only EventPurchaseAcknowledged, so the restart is not
        // triggered again the next time an instance registers.
        EventBus.getDefault().removeAllStickyEvents()
        // Restart clears application state and finishes this screen, so nothing should run after
        // it here.
        restart()
    }

    /**
     * Relaunches the app from FirstPrepare. Below Android Q an alarm fires the launch 500 ms after
     * this call while this activity finishes at once; from Q on, FirstPrepare starts directly in a
     * fresh task that replaces the current one.
     */
    fun restart() {
        val restartIntent = Intent(this, FirstPrepare::class.java)
        MyApplication.clearState()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val pendingIntent =
                PendingIntent.getActivity(applicationContext, 0, restartIntent, PendingIntent.FLAG_IMMUTABLE)
            val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager

            // RTC takes wall-clock time and does not wake the device, e.g. now + 500 ms;
            // FLAG_IMMUTABLE above keeps the intent unchangeable by the receiver.
            alarmManager[AlarmManager.RTC, System.currentTimeMillis() + 500] = pendingIntent // 500 mSec
            finish()
        } else {
            // CLEAR_TASK only takes effect together with NEW_TASK, dropping every activity of the
            // old task.
            restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(restartIntent)
            finish()
        }
    }

    /**
     * Native view for premium that is not active. Any cached purchase blocks buying: the first
     * PENDING one supplies date and order id, otherwise both stay "-", and the method returns
     * before a click listener is set. With no purchases, saleid "sale1" shows regular and sale
     * prices via HTML and puts the sale price on the button.
     */
    private fun updateUI(
        cachedPurchases: List<Purchase>,
        skuDetails: List<SkuDetailsEntity>
    ) {
        val bayButton: Button = findViewById(R.id.bayButton)
        val textBenefits: TextView = findViewById(R.id.textBenefits)

        if (cachedPurchases.isNotEmpty()) {
            // Show the first pending purchase
            var activationDate = "-"
            var orderId = "-"

            val purchase = cachedPurchases.firstOrNull { it.purchaseState == Purchase.PurchaseState.PENDING }
            if (purchase != null) {
                val dateFromUnix = Date(purchase.purchaseTime)
                // purchaseTime is epoch milliseconds; the pattern uses the default locale and time
                // zone, e.g. 1700000000000 gives "2023-11-14" in UTC.
                activationDate = SimpleDateFormat("yyyy-MM-dd").format(dateFromUnix)
                orderId = purchase.orderId ?: "-"
            }

            textBenefits.setText(getString(R.string.premuim_is_panding, activationDate, orderId))
            bayButton.setText(R.string.panding_purchased)
            bayButton.setEnabled(false)
            return
        } else {

            if (saleid == "sale1") {
                val price = getPrice("com.ads.disable", skuDetails)
                val priceSale = getPrice("sale1", skuDetails)
                val htmlBenefits = getString(R.string.do_more_with_premium_text_sale, price, priceSale)
                textBenefits.setText(Html.fromHtml(htmlBenefits))
                // For saleid "sale1" the button reads the bay_premium_button text followed by e.g.
                // " - $1.99"; an unpriced product appends nothing.
                bayButton.setText("${getString(R.string.bay_premium_button)}$priceSale")
            } else {
                val price = getPrice("com.ads.disable", skuDetails)
                textBenefits.setText(R.string.do_more_with_premium_what)
                bayButton.setText("${getString(R.string.bay_premium_button)}$price")
            }
        }
        // Reached only when there are no cached purchases, so a pending purchase leaves the button
        // without a handler.
        bayButton.setOnClickListener { view -> onBuyClick(this, placeFrom, saleid, view) }
    }

    /**
     * Chooses the native state in fixed priority: a non-empty billing error disables the button
     * and shows a toast; an active premium shows the first non-pending purchase's date and order
     * id; anything else falls through to the two-argument overload.
     */
    private fun updateUI(
        cachedPurchases: List<Purchase>,
        premiumInfo: PremiumInfoEntity,
        errorBilling: String,
        skuDetails: List<SkuDetailsEntity>
    ) {
        val bayButton: Button = findViewById(R.id.bayButton)
        val upgradeText: TextView = findViewById(R.id.upgradeText)
        val textBenefits: TextView = findViewById(R.id.textBenefits)

        // The billing api failed
        if (errorBilling.length > 0) {
            upgradeText.setText(R.string.do_more_with_premium_text)
            textBenefits.setText(R.string.do_more_with_premium_what)
            bayButton.setText(R.string.system_error)
            bayButton.setEnabled(false)
            AppContainer.showToast(MyApplication.container, errorBilling)
        } else if (premiumInfo.active) {

            var activationDate = "-"
            var orderId = "-"
            // Takes any state except PENDING, so an unspecified-state purchase can supply the date
            // here.
            val purchase = cachedPurchases.firstOrNull { it.purchaseState != Purchase.PurchaseState.PENDING }
            if (purchase != null) {
                val dateFromUnix = Date(purchase.purchaseTime)
                activationDate = SimpleDateFormat("yyyy-MM-dd").format(dateFromUnix)
                orderId = purchase.orderId ?: "-"
            }

            upgradeText.setText(R.string.do_more_with_premium_text_purchased)
            textBenefits.setText(
                getString(
                    R.string.premium_is_bay,
                    activationDate,
                    orderId
                )
            )
            bayButton.setText(R.string.already_purchased)
            bayButton.setEnabled(false)
        } else {
            upgradeText.setText(R.string.do_more_with_premium_text)
            textBenefits.setText(R.string.do_more_with_premium_what)
            // The two-argument overload then sets textBenefits again in each of its branches,
            // replacing the text just set.
            updateUI(cachedPurchases, skuDetails)
        }
    }

    companion object {
        private const val ARG_SALE_ID = "saleid"
        private const val ARG_FROM_ID = "from_id"
        private const val TAG = "PremiumBayActivity"

        /**
         * Closes the screen and logs 0 as the premium outcome; the view argument is not used.
         */
        fun onCancelClick(activity: PremiumBayActivity, view: View) {
            activity.finish()
            // Log to premium buy
            TrackerUtils.premium_bay(0)
        }
        /**
         * Runs the purchase flow on the shared executor instead of the main thread and logs 1
         * straight away, before the purchase has any result.
         */
        fun onBuyClick(activity: PremiumBayActivity, placeFrom: String, saleid: String, view: View) {
            val purchaseManager = PurchaseManager.getInstance()
            AppExecutors.getExecutor().execute(
                PremiumPurchaseAction(
                    purchaseManager,
                    saleid,
                    activity,
                    placeFrom
                )
            )
            // Log to premium buy
            TrackerUtils.premium_bay(1)
        }
        /**
         * Synchronized on the companion object, so concurrent callers reach PremiumLauncher one at
         * a time.
         */
        @JvmStatic
        @Synchronized
        fun startPremiumBayActivity(@StringRes message: Int, context: Context) {
            PremiumLauncher.launchWithMessage(message, context)
        }

        /**
         * Alias that goes through startPremiumBayActivity, so it is synchronized as well.
         */
        @JvmStatic
        fun start(@StringRes message: Int, context: Context) = startPremiumBayActivity(message, context)

        /**
         * Alias for call sites that hold an Activity; it goes through start as well.
         */
        @JvmStatic
        fun showBuyDialog(@StringRes message: Int, activity: Activity) = start(message, activity)

        /**
         * Bundles the four values unchanged, nulls included, for onPremiumDataChanged.
         */
        private fun combinePremiumState(purchases: List<Purchase>?, premiumInfo: PremiumInfoEntity?, error: String?, skuDetails: List<SkuDetailsEntity>?): PremiumState = PremiumState(purchases, premiumInfo, error, skuDetails)

        /**
         * In WebView mode the page is chosen in this order: any purchase gives the
         * already_purchased page; otherwise no price data gives the main page with the error
         * client; otherwise saleid "sale1" gives the sale page and anything else gives the main
         * page with the regular price. For lang "en", "sale1", no purchases and prices loaded, it
         * loads .../pack/premium_en_sale.html.
         */
        fun onPremiumDataChanged(activity: PremiumBayActivity, premiumState: PremiumState) {
            val webView = activity.webView

            if (webView != null) {
                val context = activity.application

                val ASSETS_PATH = "/premium_bay_packs/";
                val root = File(context.getFilesDir(), "premium_bay_packs");
                val assetLoader: WebViewAssetLoader =
                    WebViewAssetLoader.Builder()
                        .addPathHandler(
                            "/premium_bay_packs/",
                            WebViewAssetLoader.InternalStoragePathHandler(context, root)
                        )
                        .build()

                // True when premiumInfo is missing or its active flag is not true.
                val isPremiumNotActive = premiumState.premiumInfo?.active != true
                // noPurchases is true when purchases is null or empty.
                val noPurchases = premiumState.purchases.isNullOrEmpty()

                var dateFromUnix = ""
                var orderId = ""
                var regularPrice = ""
                var salePrice = ""

                // Date and order id stay "" when no purchase is PURCHASED or PENDING, yet the
                // already_purchased page still loads below, because only emptiness is checked.
                if (!noPurchases) {
                    // Считаем покупку валидной, только если она PURCHASED или PENDING
                    premiumState.purchases?.firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED || it.purchaseState == Purchase.PurchaseState.PENDING }?.let { validPurchase ->
                        val dateTime = Date(validPurchase.purchaseTime)
                        dateFromUnix = SimpleDateFormat("yyyy-MM-dd").format(dateTime)
                        orderId = validPurchase.orderId ?: "-"
                    }
                }
                // Prices stay "" when the list is null or empty, and getPrice also gives "" for a
                // sku missing from the list.
                val skusIsEmpty = premiumState.skuDetails.isNullOrEmpty()
                if (skusIsEmpty == false) {
                    val skuDetails = premiumState.skuDetails!!
                    regularPrice = activity.getPrice("com.ads.disable", skuDetails)
                    salePrice = activity.getPrice("sale1", skuDetails)
                }

                // Purchases take precedence over the sale id: any purchase, pending included,
                // shows the already_purchased page.
                if (noPurchases == false) {
                    // 3. Статус 'already_purchased' (обрабатывает и PURCHASED, и PENDING)
                    webView.setWebViewClient(
                        PurchaseWebViewClient(
                            assetLoader,
                            isPremiumNotActive,
                            dateFromUnix,
                            orderId
                        )
                    )

                    webView.loadUrl(
                        "https://appassets.androidplatform.net$ASSETS_PATH" +
                            "pack/premium_${StaticData.lang}_already_purchased.html"
                    )
                } else {
                    // Если покупок нет
                    val error = premiumState.error

                    // With no price data there is nothing to show, so the billing error is passed
                    // on, and it may be null.
                    if (skusIsEmpty) {
                        // Цен нет -> загружаем основную страницу с ошибкой биллинга
                        webView.setWebViewClient(ErrorWebViewClient(assetLoader, error))
                        webView.loadUrl(
                            "https://appassets.androidplatform.net$ASSETS_PATH" +
                                "pack/premium_${StaticData.lang}.html"
                        )
                    } else {
                        if ("sale1" == activity.saleid) {
                            // Нет покупок, распродажа -> загружаем страницу распродажи
                            webView.setWebViewClient(
                                SalePriceWebViewClient(
                                    assetLoader,
                                    error,
                                    regularPrice,
                                    salePrice
                                )
                            )

                            webView.loadUrl(
                                "https://appassets.androidplatform.net$ASSETS_PATH" +
                                    "pack/premium_${StaticData.lang}_sale.html"
                            )
                        } else {
                            // Нет покупок -> загружаем основную страницу
                            webView.setWebViewClient(
                                PriceWebViewClient(
                                    assetLoader,
                                    error,
                                    regularPrice
                                )
                            )

                            webView.loadUrl(
                                "https://appassets.androidplatform.net$ASSETS_PATH" +
                                    "pack/premium_${StaticData.lang}.html"
                            )
                        }
                    }

                }
            } else {
                // РЕЗЕРВНЫЙ ВАРИАНТ: Не грузим WebView, используем статичный UI
                val purchases = premiumState.purchases!!
                val premiumInfoEntity = premiumState.premiumInfo!!
                val error = premiumState.error!!
                val skuDetails = premiumState.skuDetails!!
                // Native mode: the overload chooses among the error, active and purchasable
                // states.
                activity.updateUI(purchases, premiumInfoEntity, error, skuDetails)
            }
        }

    }
}
