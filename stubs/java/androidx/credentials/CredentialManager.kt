// Stand-in for androidx.credentials' CredentialManager with Google's ID-token option: Google
// sign-in is a sign-in service that can't give a token here. getCredential answers at once, with
// no network and no UI, with a Google ID token for a test account: an unsigned JWT whose payload
// holds the account's sub, email and name, which the app's own code sends to its server.
// Only the members the app calls.
package androidx.credentials

import android.content.Context
import android.os.Bundle
import android.util.Base64
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

open class Credential(val type: String, val data: Bundle)

class GetCredentialResponse(val credential: Credential)

open class CredentialOption

class GetCredentialRequest private constructor(val credentialOptions: List<CredentialOption>) {
    class Builder {
        private val options = mutableListOf<CredentialOption>()
        fun addCredentialOption(option: CredentialOption) = apply { options += option }
        fun build() = GetCredentialRequest(options)
    }
}

class CredentialManager private constructor() {
    @Suppress("UNUSED_PARAMETER")
    suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse {
        fun part(json: String) = Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val account = testAccount
        val idToken = part("""{"alg":"none"}""") + "." +
            part("""{"sub":"${account.sub}","email":"${account.email}","name":"${account.name}"}""") + ".stand-in"
        val data = Bundle().apply { putString(GoogleIdTokenCredential.BUNDLE_KEY_ID_TOKEN, idToken) }
        return GetCredentialResponse(Credential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data))
    }

    /** The Google account that signs in; a test may choose another. */
    data class TestAccount(val sub: String, val email: String, val name: String)

    companion object {
        var testAccount = TestAccount("google-test-account", "test.user@example.com", "TestUser")
        fun create(context: Context): CredentialManager = CredentialManager()
    }
}
