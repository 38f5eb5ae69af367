/*
 * Token-exchange parameters where grant type and scope have defaults and the client, redirect,
 * code and verifier values must be supplied.
 */
package com.dradalor.cloudthings.models

data class LoginRequest(
    val grantType: String = "authorization_code",
    val clientId: String,
    val clientSecret: String,
    val scope: String = "all_um_claims offline_access",
    val redirectUri: String,
    val code: String,
    val codeVerifier: String
)
