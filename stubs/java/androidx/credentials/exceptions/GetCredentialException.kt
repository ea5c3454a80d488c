// Stand-in for androidx.credentials' exception type; see androidx/credentials/CredentialManager.kt.
package androidx.credentials.exceptions

open class GetCredentialException(val type: String, message: CharSequence? = null) : Exception(message?.toString())
