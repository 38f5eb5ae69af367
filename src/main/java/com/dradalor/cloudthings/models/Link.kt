/*
 * A JSON link entry read from the keys Rel and Href, both nullable.
 */
package com.dradalor.cloudthings.models

import com.fasterxml.jackson.annotation.JsonProperty

data class Link(
    @JsonProperty("Rel") val rel: String?,
    @JsonProperty("Href") val href: String?
)
