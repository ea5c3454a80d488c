/*
 * Cleanup object for a Compose effect, which unregisters the given callback manager from the
 * shared Facebook login manager when the effect is disposed.
 */
package com.jalberen.app.ui.screens.settings

import androidx.compose.runtime.DisposableEffectResult
import com.facebook.CallbackManager
import com.facebook.login.LoginManager

internal class FacebookCallbackDisposable(
    private val callbackManager: CallbackManager,
) : DisposableEffectResult {
    override fun dispose() {
        LoginManager.getInstance().unregisterCallback(callbackManager)
    }
}
