// Stand-in for the Qonversion SDK, which no registry here serves: the two calls that
// BillingManager makes, doing nothing, since no Qonversion server is reached from here.
package com.qonversion.android.sdk

object Qonversion {
    fun syncPurchases() {}

    fun setDebugMode() {}
}
