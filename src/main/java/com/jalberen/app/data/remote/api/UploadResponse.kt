/*
 * Holds the image URL returned by both upload endpoints.
 */
package com.jalberen.app.data.remote.api

data class UploadResponse(val imageUrl: String)
