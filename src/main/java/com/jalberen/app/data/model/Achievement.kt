/*
 * An achievement with its title and icon; earned defaults to false.
 */
package com.jalberen.app.data.model

data class Achievement(
    val id: String,
    val title: String,
    val icon: String,
    val earned: Boolean = false
)
