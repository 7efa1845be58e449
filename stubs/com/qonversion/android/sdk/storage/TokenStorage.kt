// Stand-in for the Qonversion SDK's token storage type (the SDK is not served): only passed around.
package com.qonversion.android.sdk.storage

class TokenStorage
