/*
 * Checks that each get on QUserInfoService_Factory builds a new QUserInfoService, calling both
 * providers once per get: two gets must give two distinct services and two calls on each provider.
 */
package com.qonversion.android.sdk.services

import com.qonversion.android.sdk.storage.Cache
import com.qonversion.android.sdk.storage.TokenStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import javax.inject.Provider

class QUserInfoServiceFactoryTest {
    @Test
    fun eachGetAsksBothProvidersForANewService() {
        var caches = 0
        var tokens = 0
        val factory = QUserInfoService_Factory.create(Provider { caches++; Cache() }, Provider { tokens++; TokenStorage() })
        val first = factory.get()
        val second = factory.get()
        assertNotSame(first, second)
        assertEquals(2, caches)
        assertEquals(2, tokens)
    }
}
