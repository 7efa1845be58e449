/*
 * Hosts the app's three tabs in one navigation graph and ties both the action bar and the bottom
 * navigation to the same NavController. It also starts a BillingManager client when the activity
 * is created. The options menu offers weekly, monthly and yearly subscriptions, and each one is
 * handed to billingManager together with this activity. billingManager is assigned only in
 * onCreate, so the menu handlers depend on onCreate having run first.
 */
package com.dalronix.qrscanner

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.dalronix.qrscanner.utils.BillingManager
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : AppCompatActivity() {
    /**
     * This is public so that tests can reach it. Reading it before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var billingManager: BillingManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The cast needs nav_host_fragment in activity_main to be a NavHostFragment; any other
        // fragment there throws ClassCastException.
        val navController =
            (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // The three tabs are top-level destinations, so the action bar shows no up arrow on them.
        setupActionBarWithNavController(navController, AppBarConfiguration(
            setOf(R.id.navigation_scan, R.id.navigation_create, R.id.navigation_history)))
        // The bottom navigation shares navController with the action bar, so selecting a tab and
        // the title it shows stay in step.
        findViewById<BottomNavigationView>(R.id.nav_view).setupWithNavController(navController)

        // Sets the premium flag from the billing service's answer.
        billingManager = BillingManager(this)
        billingManager.createBillingClient()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.subscription_menu, menu)
        // Returning true lets the inflated menu be shown.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.subscription_week -> billingManager.startSubscriptionWeak(this)
            R.id.subscription_month -> billingManager.startSubscriptionMonth(this)
            R.id.subscription_year -> billingManager.startSubscriptionYear(this)
            else -> return super.onOptionsItemSelected(item)
        }
        // Only the three subscription items reach this line, and true marks the tap as handled.
        return true
    }
}
