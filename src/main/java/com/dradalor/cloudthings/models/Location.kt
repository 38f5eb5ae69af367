/*
 * A JSON location read from the keys Country and State, both nullable.
 */
package com.dradalor.cloudthings.models

import com.fasterxml.jackson.annotation.JsonProperty

data class Location(
    @JsonProperty("Country") val country: String?,
    @JsonProperty("State") val state: String?
)
