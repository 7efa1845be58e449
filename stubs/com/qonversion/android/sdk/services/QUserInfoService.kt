// Stand-in for the Qonversion SDK's user-info service (the SDK is not served): built from the
// two values that QUserInfoService_Factory hands it.
package com.qonversion.android.sdk.services

import com.qonversion.android.sdk.storage.Cache
import com.qonversion.android.sdk.storage.TokenStorage

class QUserInfoService(preferences: Cache, tokenStorage: TokenStorage)
