/*
 * Jackson model that groups a user's accounts, permission and role names, basic profile, the three
 * lead and rep flags, and account groups. Every property is nullable, so callers have to check for
 * null lists and flags.
 */
package com.dradalor.cloudthings.models

import com.fasterxml.jackson.annotation.JsonProperty

data class Data(
    @field:JsonProperty("Accounts")
    val accounts: List<Account>?,
    @field:JsonProperty("Permissions")
    val permissions: List<String>?,
    @field:JsonProperty("Roles")
    val roles: List<String>?,
    @field:JsonProperty("UserBasicProfile")
    val userBasicProfile: UserBasicProfile?,
    @field:JsonProperty("IsAreaLead")
    val isAreaLead: Boolean?,
    @field:JsonProperty("IsTerritoryLead")
    val isTerritoryLead: Boolean?,
    @field:JsonProperty("IsRep")
    val isRep: Boolean?,
    @field:JsonProperty("AccountGroups")
    val accountGroups: List<AccountGroup>?
)
