/*
 * Maps a profile reply with capitalized JSON keys onto a data class, and a companion factory
 * parses a network client response's text into it.
 */
package com.dradalor.cloudthings.models

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.dradalor.networkclient.clients.response.ClientResponse

/**
 * Every property is nullable, so a key that is absent or null in the JSON leaves that property
 * null instead of failing the parse.
 */
data class GetProfileResponse(
    @JsonProperty("Data") val data: Data?,
    @JsonProperty("StatusCode") val statusCode: Int?,
    @JsonProperty("Message") val message: String?,
    @JsonProperty("Code") val code: String?,
    @JsonProperty("Exception") val exception: String?,
    @JsonProperty("ExtraInformation") val extraInformation: String?,
    @JsonProperty("FailureType") val failureType: String?,
    @JsonProperty("ResultType") val resultType: Int?,
    @JsonProperty("ValidationResult") val validationResult: String?,
    @JsonProperty("Links") val links: List<Link>?
) {
    companion object {
        /** Creates instance of this class from the [ClientResponse] */
        @Throws(JsonProcessingException::class)
        fun from(response: ClientResponse): GetProfileResponse {
            val objectMapper = jacksonObjectMapper()
            // Parses the toString() text of response.response; malformed JSON or an undeclared
            // top-level key throws JsonProcessingException to the caller.
            return objectMapper.readValue(
                response.response.toString(),
                GetProfileResponse::class.java
            )
        }
    }
}
