/*
 * Receives the Facebook login result and sends only a successful login's access token string to
 * the view model for linking.
 */
package com.jalberen.app.ui.screens.settings

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult

internal class FacebookLinkCallback(
    private val viewModel: SettingsViewModel,
) : FacebookCallback<LoginResult> {
    override fun onSuccess(result: LoginResult) {
        viewModel.linkFacebook(result.accessToken.token)
    }
    /**
     * Cancel and error make no call to the view model.
     */
    override fun onCancel() {}
    override fun onError(error: FacebookException) {}
}
