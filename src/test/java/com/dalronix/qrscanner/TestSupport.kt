package com.dalronix.qrscanner

import android.os.Looper
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.navigation.findNavController
import com.dalronix.qrscanner.data.database.HistoryItemRoomDatabase
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Starts the app as its launcher does, with a fresh database. */
fun launchMain(): MainActivity = launchMainController().get()

fun launchMainController(): ActivityController<MainActivity> {
    // The database singleton would outlive the test's application and its files.
    HistoryItemRoomDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    // The host's part: Robolectric creates no content provider that the manifest declares.
    Robolectric.setupContentProvider(PicassoProvider::class.java)
    Robolectric.buildContentProvider(FileProvider::class.java).create()
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

fun MainActivity.currentFragment(): Fragment =
    supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments[0]

/** Opens a screen through the bottom navigation, as a tap on its tab does. */
fun MainActivity.open(tab: Int): Fragment {
    findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = tab
    waitFor { findNavController(R.id.nav_host_fragment).currentDestination!!.id == tab && currentFragment().view != null }
    return currentFragment()
}

/** Room, AsyncTask and Picasso work on their own threads and post back to the main looper. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

fun <T> LiveData<T>.valueWhen(condition: (T) -> Boolean): T {
    observeForever {}
    waitFor { value?.let(condition) == true }
    return value!!
}
