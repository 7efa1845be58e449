/*
 * Robolectric tests of MainActivity cover three things: the start screen and its tabs, the
 * subscription menu when no billing service answers, and how BillingManager.onPurchasesUpdated
 * turns purchase results into the premium flag. premium() reads that flag through a throwaway
 * AppQrScanner, which works because the flag lives in the application's SharedPreferences.
 */
package com.dalronix.qrscanner

import android.content.Context
import androidx.navigation.findNavController
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * The shown getPremium always returns a value, defaulting to false, so the !! only unwraps the
     * nullable type.
     */
    private fun premium() = AppQrScanner().getPremium(context)!!

    @Test
    fun startsOnScanUnpaidAfterBillingAnswers() {
        // The flag is preset to true so that the wait below proves the billing answer cleared it,
        // rather than passing on the default false.
        AppQrScanner().setPremium(true, context)
        val activity = launchMain()
        assertEquals(R.id.navigation_scan, activity.findNavController(R.id.nav_host_fragment).currentDestination!!.id)
        assertEquals(3, activity.findViewById<BottomNavigationView>(R.id.nav_view).menu.size())
        assertTrue(activity.supportActionBar!!.isShowing)
        // waitFor runs the main looper for up to 10 seconds until BillingManager has written
        // false.
        waitFor { !premium() }
    }

    @Test
    fun subscriptionsWithoutBillingShowTheToast() {
        val activity = launchMain()
        for (item in listOf(R.id.subscription_week, R.id.subscription_month, R.id.subscription_year)) {
            // The toast record is reset so that the toast from the previous item cannot satisfy
            // the check for this one.
            ShadowToast.reset()
            // clickMenuItem returns what onOptionsItemSelected returned, so true means
            // MainActivity handled this item.
            assertTrue(shadowOf(activity).clickMenuItem(item))
            assertEquals("Sorry Subscription not Supported. Please Update Play Store", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun purchaseResultsSetPremium() {
        val activity = launchMain()
        // This waits for BillingManager's first write, so that write cannot overwrite the flags
        // set by the calls below.
        waitFor { context.getSharedPreferences("premium", Context.MODE_PRIVATE).contains("isPremium") }
        val billing = activity.billingManager
        fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()
        fun bought(sku: String) = mutableListOf(Purchase("""{"productId":"$sku","purchaseState":0}""", "signature"))

        billing.onPurchasesUpdated(result(BillingResponseCode.OK), bought("other_sku"))
        assertFalse(premium())
        billing.onPurchasesUpdated(result(BillingResponseCode.OK), bought("month_vip_qr"))
        assertTrue(premium())
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // USER_CANCELED clears the flag and ITEM_ALREADY_OWNED sets it; both calls pass a null
        // purchase list.
        billing.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null)
        assertFalse(premium())
        billing.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null)
        assertTrue(premium())
    }
}
