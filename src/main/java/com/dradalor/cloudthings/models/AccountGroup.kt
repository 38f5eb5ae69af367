/*
 * Jackson model of one AccountGroups entry, with both mapped properties nullable.
 */
package com.dradalor.cloudthings.models

import com.fasterxml.jackson.annotation.JsonProperty

data class AccountGroup(
    @field:JsonProperty("AccountGroupId")
    val accountGroupId: Int?,
    @field:JsonProperty("Name")
    val name: String?
)
