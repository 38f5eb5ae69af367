/*
 * Jackson model of one Accounts entry; @field: places each JsonProperty on the backing field to
 * map PascalCase keys, and every property is nullable.
 */
package com.dradalor.cloudthings.models

import com.fasterxml.jackson.annotation.JsonProperty

data class Account(
    @field:JsonProperty("IsDefault")
    val isDefault: Boolean?,
    @field:JsonProperty("IsAdmin")
    val isAdmin: Boolean?,
    @field:JsonProperty("DradalorSellingCompany")
    val dradalorSellingCompany: String?,
    @field:JsonProperty("ShipToNumber")
    val shipToNumber: Int?,
    @field:JsonProperty("AccountName")
    val accountName: String?
) {
}
