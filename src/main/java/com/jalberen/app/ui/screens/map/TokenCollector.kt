/*
 * Watches a token flow and navigates to login only when a token that was present becomes null; the
 * shared flag remembers whether the previous value held a token.
 */
package com.jalberen.app.ui.screens.map

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class TokenCollector(
    private val hadToken: Ref.BooleanRef,
    private val onNavigateToLogin: () -> Unit,
) : FlowCollector<String?> {
    override suspend fun emit(
        value: String?,
    ) {
        if (value == null && hadToken.element) {
            onNavigateToLogin()
        }
        hadToken.element = value != null
    }
}
