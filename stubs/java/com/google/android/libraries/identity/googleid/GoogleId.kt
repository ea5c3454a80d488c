// Stand-in for Google's ID-token credential classes; see androidx/credentials/CredentialManager.kt.
package com.google.android.libraries.identity.googleid

import android.os.Bundle
import androidx.credentials.CredentialOption

class GetGoogleIdOption private constructor(val serverClientId: String) : CredentialOption() {
    class Builder {
        private var serverClientId = ""
        fun setServerClientId(id: String) = apply { serverClientId = id }
        fun build() = GetGoogleIdOption(serverClientId)
    }
}

class GoogleIdTokenCredential private constructor(val idToken: String) {
    companion object {
        const val TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
        const val BUNDLE_KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN"
        /**
         * A bundle without the token throws NullPointerException here; the real createFrom throws
         * GoogleIdTokenParsingException.
         */
        fun createFrom(data: Bundle) = GoogleIdTokenCredential(data.getString(BUNDLE_KEY_ID_TOKEN)!!)
    }
}
