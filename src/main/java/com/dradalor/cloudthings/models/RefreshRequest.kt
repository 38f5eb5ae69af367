/*
 * Carries client credentials and a refresh token; grantType defaults to refresh_token.
 */
package com.dradalor.cloudthings.models

data class RefreshRequest (

    val grantType : String = "refresh_token",
    val clientId: String,
    val clientSecret : String,
    val refreshToken: String
)
