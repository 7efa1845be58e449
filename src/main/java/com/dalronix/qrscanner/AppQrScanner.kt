package com.dalronix.qrscanner

import android.app.Application
import android.content.Context

class AppQrScanner : Application() {
    /**
     * The flag lives in the given context's SharedPreferences, so any instance, even one made with
     * AppQrScanner() as BillingManager does, reads and writes the same value.
     */
    fun setPremium(premium: Boolean, context: Context) {
        context.getSharedPreferences("premium", Context.MODE_PRIVATE).edit()
            .putBoolean("isPremium", premium).apply()
    }

    fun getPremium(context: Context): Boolean? =
        context.getSharedPreferences("premium", Context.MODE_PRIVATE).getBoolean("isPremium", false)
}
