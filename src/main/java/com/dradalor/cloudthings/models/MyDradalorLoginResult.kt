package com.dradalor.cloudthings.models

/**
 * Pairs the token response with the profile fetched after login.
 */
class MyDradalorLoginResult(
    /**
     * [LoginResponse] response for clients.
     */
    val loginResponse: LoginResponse,
    /**
     * [GetProfileResponse] response for clients.
     */
    val profileResponse: GetProfileResponse
)
