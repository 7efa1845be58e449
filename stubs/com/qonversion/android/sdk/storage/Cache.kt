// Stand-in for the Qonversion SDK's cache type (the SDK is not served): only passed around.
package com.qonversion.android.sdk.storage

class Cache
