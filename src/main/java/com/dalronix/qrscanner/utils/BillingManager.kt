/*
 * Wraps Google Play Billing for three subscription products and keeps the app's premium flag, read
 * and written through AppQrScanner, in step with what Play reports. The constructor builds the
 * client with this instance as purchase listener and fills skuListId. createBillingClient must
 * then connect; its setup callback checks owned subscriptions and sets the flag. Each start method
 * looks up one product and launches its purchase flow. The flow's outcome arrives in
 * onPurchasesUpdated, which sets the flag by response code, syncs Qonversion and then opens
 * MainActivity.
 */
package com.dalronix.qrscanner.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.dalronix.qrscanner.AppQrScanner
import com.dalronix.qrscanner.MainActivity
import com.qonversion.android.sdk.Qonversion

/**
 * Implements PurchasesUpdatedListener so that the client built in init reports every purchase-flow
 * result to onPurchasesUpdated.
 */
class BillingManager(var context: Context) : PurchasesUpdatedListener {
    private lateinit var billingClient: BillingClient
    private val SUBSCRIPTION_WEAK = "week_vip_qr"
    private val SUBSCRIPTION_MONTH = "month_vip_qr"
    private val SUBSCRIPTION_YEAR = "year_vip_qr"
    /**
     * Holds the three subscription ids; both purchase checks count a purchase as ours when any of
     * its skus appears in this list.
     */
    val skuListId: MutableList<String> = ArrayList()
    /**
     * Used only to read and write the premium flag, always with the context passed in.
     */
    private val app: AppQrScanner = AppQrScanner()

    init {
        // The library requires enablePendingPurchases before build, and setListener is what routes
        // flow results back to this class.
        billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases().setListener(this).build()
        skuListId.add(SUBSCRIPTION_WEAK)
        skuListId.add(SUBSCRIPTION_MONTH)
        skuListId.add(SUBSCRIPTION_YEAR)
    }
    /**
     * Connects asynchronously, so the premium flag is set later inside the setup callback, not by
     * the time this method returns.
     */
    fun createBillingClient() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.d("BillingResponseCode", billingResult.responseCode.toString())
                Log.d("BillingManager",BillingClient.BillingResponseCode.OK.toString())
                try {
                    // A failed setup clears the flag, so a connection error also drops premium.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        Qonversion.syncPurchases()
                        Qonversion.setDebugMode()
                        // owned is true when the query succeeded and at least one purchase is
                        // PURCHASED with one of our skus; a single PENDING purchase of
                        // month_vip_qr, for example, gives false and clears premium.
                        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { result, purchases ->
                            val owned = result.responseCode == BillingClient.BillingResponseCode.OK &&
                                purchases.any { purchase ->
                                    purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
                                        purchase.skus.any { sku -> sku in skuListId }
                                }
                            app.setPremium(owned, context)
                        }
                    } else {
                        app.setPremium(false,context)
                    }
                } catch (e: IndexOutOfBoundsException){
                    e.fillInStackTrace()
                    app.setPremium(false,context)
                }
            }

            // Nothing reconnects here; a new connection needs another call to createBillingClient.
            override fun onBillingServiceDisconnected() {}
        })
    }
    /**
     * The response-code checks are separate ifs rather than else branches, and the Qonversion sync
     * and the MainActivity start come after them for every response code.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // Only the first purchase in the list is inspected.
        if (purchases!= null){
            // A purchase counts when any of its skus is one of ours, as in createBillingClient.
            if (purchases[0].skus.any { sku -> sku in skuListId }){
                // Premium is set on OK only when that first purchase matches, so a flow for any
                // other sku leaves the flag unchanged.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK){
                    Qonversion.syncPurchases()
                    Qonversion.setDebugMode()
                    app.setPremium(true,context)
                }
            }
        }
        // A cancelled flow clears premium even if the user held it before.
        if(billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            app.setPremium(false, context)
        }
        // When Play billing is unavailable, premium is cleared before the sync.
        if(billingResult.responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            app.setPremium(false, context)
            Qonversion.syncPurchases()
            Qonversion.setDebugMode()
        }
        if(billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The !! requires getPremium to return non-null; the branch runs only when the stored
            // flag is false.
            if(!app.getPremium(context)!!) {
                Qonversion.syncPurchases()
                Qonversion.setDebugMode()
                // An owned subscription restores premium.
                app.setPremium(true, context)
            }
        }
        Qonversion.syncPurchases()
        Qonversion.setDebugMode()
        // Every purchase-flow result, success or not, ends on MainActivity.
        context.startActivity(
            Intent(
                context,
                MainActivity::class.java
            )
        )
    }
    /**
     * Looks up details for week_vip_qr alone and launches its purchase flow from activity; the
     * outcome is delivered to onPurchasesUpdated, not returned here.
     */
    fun startSubscriptionWeak(activity: Activity) {
        // Runs before the client is used, whatever the support check below then decides.
        Qonversion.syncPurchases();
        Qonversion.setDebugMode();

        val skuList: MutableList<String> = ArrayList()
        skuList.add(SUBSCRIPTION_WEAK)
        val builder = SkuDetailsParams.newBuilder()
        builder.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        // isFeatureSupported also returns a non-OK code when the client is not connected, so
        // calling this before createBillingClient's setup succeeds shows the update toast.
        val responseCode =
            billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode;
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            billingClient.querySkuDetailsAsync(builder.build(),
                object : SkuDetailsResponseListener {
                    override fun onSkuDetailsResponse(
                        billingResult: BillingResult,
                        skuDetailsList: MutableList<SkuDetails>?
                    ) {
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            Log.d("skuDetailsListWeek",skuDetailsList.toString())
                            // The query asks for exactly one id, so element 0 is that product; the
                            // !! and [0] expect a non-null, non-empty list whenever the code is
                            // OK.
                            val flowParams =
                                BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList!![0])
                                    .build();
                            billingClient.launchBillingFlow(activity, flowParams);
                        } else {
                            Toast.makeText(
                                context,
                                " Error " + billingResult.debugMessage,
                                Toast.LENGTH_SHORT
                            ).show();
                        }
                    }
                })
        } else {
            Toast.makeText(
                context,
                "Sorry Subscription not Supported. Please Update Play Store",
                Toast.LENGTH_SHORT
            ).show();
        }
    }
    /**
     * Same flow as startSubscriptionWeak, but for month_vip_qr.
     */
    fun startSubscriptionMonth(activity: Activity) {
        Qonversion.syncPurchases();
        Qonversion.setDebugMode();

        val skuList: MutableList<String> = ArrayList()
        skuList.add(SUBSCRIPTION_MONTH)
        val builder = SkuDetailsParams.newBuilder()
        builder.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        val responseCode =
            billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode;
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            billingClient.querySkuDetailsAsync(builder.build(),
                object : SkuDetailsResponseListener {
                    override fun onSkuDetailsResponse(
                        billingResult: BillingResult,
                        skuDetailsList: MutableList<SkuDetails>?
                    ) {
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            Log.d("skuDetailsListMounth",skuDetailsList.toString())
                            val flowParams =
                                BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList!![0])
                                    .build();
                            billingClient.launchBillingFlow(activity, flowParams);
                        } else {
                            Toast.makeText(
                                context,
                                " Error " + billingResult.debugMessage,
                                Toast.LENGTH_SHORT
                            ).show();
                        }
                    }
                })
        } else {
            Toast.makeText(
                context,
                "Sorry Subscription not Supported. Please Update Play Store",
                Toast.LENGTH_SHORT
            ).show();
        }
    }
    /**
     * Same flow as startSubscriptionWeak, but for year_vip_qr.
     */
    fun startSubscriptionYear(activity: Activity) {
        Qonversion.syncPurchases();
        Qonversion.setDebugMode();

        val skuList: MutableList<String> = ArrayList()
        skuList.add(SUBSCRIPTION_YEAR)
        val builder = SkuDetailsParams.newBuilder()
        builder.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        val responseCode =
            billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode;
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            billingClient.querySkuDetailsAsync(builder.build(),
                object : SkuDetailsResponseListener {
                    override fun onSkuDetailsResponse(
                        billingResult: BillingResult,
                        skuDetailsList: MutableList<SkuDetails>?
                    ) {
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            Log.d("skuDetailsListYear",skuDetailsList.toString())
                            val flowParams =
                                BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList!![0])
                                    .build();
                            billingClient.launchBillingFlow(activity, flowParams);
                        } else {
                            Toast.makeText(
                                context,
                                " Error " + billingResult.debugMessage,
                                Toast.LENGTH_SHORT
                            ).show();
                        }
                    }
                })
        } else {
            Toast.makeText(
                context,
                "Sorry Subscription not Supported. Please Update Play Store",
                Toast.LENGTH_SHORT
            ).show();
        }
    }
}
