/*
 * Parses a token endpoint reply into a data class and turns its relative lifetime into an absolute
 * expiry, with a companion factory that reads a network client response's text.
 */
package com.dradalor.cloudthings.models

import com.fasterxml.jackson.annotation.JsonAlias
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.dradalor.networkclient.clients.response.ClientResponse
import java.util.concurrent.TimeUnit

/**
 * The token is taken from either id_token or access_token, and the String fields are non-null, so
 * a reply missing one of them fails to parse. expiresAt is fixed when the object is built: with
 * expires_in 3600 it is parse time plus 3,600,000 ms.
 */
data class LoginResponse(

    @JsonAlias("id_token", "access_token")
    @JsonProperty
    val access_token: String,
    @JsonProperty val expires_in: Long,
    @JsonProperty val token_type: String,
    @JsonProperty val refresh_token: String
) {

    /**
     * Indicates when the access token expires
     */
    val expiresAt = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(expires_in)

    companion object {
        /** Creates instance of this class from the [ClientResponse] */
        @Throws(JsonProcessingException::class)
        fun from(response: ClientResponse): LoginResponse {
            val objectMapper = jacksonObjectMapper()
            // Throws JsonProcessingException on malformed text or an undeclared key.
            return objectMapper.readValue(
                response.response.toString(),
                LoginResponse::class.java
            )
        }
    }

}
