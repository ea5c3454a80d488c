/*
 * A suspending predicate that is true only for counts above zero.
 */
package com.jalberen.app.ui.screens.map

internal class PositiveCountCheck : suspend (Int) -> Boolean {
    override suspend operator fun invoke(count: Int) = count > 0
}
