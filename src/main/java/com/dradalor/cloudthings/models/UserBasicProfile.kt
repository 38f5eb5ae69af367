/*
 * Maps a user's basic profile from JSON, binding each PascalCase key to a camelCase Kotlin
 * property through @JsonProperty, and joins the first and last names into a single display name.
 * Nearly every field is nullable, so code reading the profile must handle absent values.
 */
package com.dradalor.cloudthings.models

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every property except links is nullable, so constructing this class needs a non-null list of
 * Link values even when the profile has no links.
 */
data class UserBasicProfile (

    @JsonProperty("AccountNumber")
    val accountNumber: String?,
    @JsonProperty("Address")
    val address: String?,
    @JsonProperty("Channels")
    val channels: List<String>?,
    @JsonProperty("City")
    val city: String?,
    @JsonProperty("Company")
    val company: String?,
    @JsonProperty("CompanyWebsite")
    val companyWebsite: String?,
    @JsonProperty("Designation")
    val designation: String?,
    @JsonProperty("Fax")
    val fax: String?,
    @JsonProperty("FirstName")
    val firstName: String?,
    @JsonProperty("GroupId")
    val groupId: String?,
    @JsonProperty("GroupName")
    val groupName: String?,
    @JsonProperty("InterestRanking")
    val interestRanking: List<String>?,
    @JsonProperty("JobResponsibility")
    val jobResponsibility: String?,
    @JsonProperty("LastName")
    val lastName: String?,
    @JsonProperty("Location")
    val location: Location?,
    @JsonProperty("MethodOfContact")
    val methodOfContact: String?,
    @JsonProperty("ModuleId")
    val moduleId: String?,
    @JsonProperty("ModuleName")
    val moduleName: String?,
    @JsonProperty("Newsletters")
    val newsletters: String?,
    @JsonProperty("Phone")
    val phone: String?,
    @JsonProperty("PostalCode")
    val postalCode: String?,
    @JsonProperty("PreferredLanguage")
    val preferredLanguage: String?,
    @JsonProperty("Profession")
    val profession: String?,
    @JsonProperty("Status")
    val status: Int?,
    @JsonProperty("TrainingCode")
    val trainingCode: String?,
    @JsonProperty("UserType")
    val userType: String?,
    @JsonProperty("UserTypeId")
    val userTypeId: String?,
    @JsonProperty("WorkEmail")
    val workEmail: String?,
    @JsonProperty("RANumber")
    val rANumber: Int?,
    @JsonProperty("UserGuid")
    val userGuid: String?,
    @JsonProperty("UserRef")
    val userRef: String?,
    @JsonProperty("IsMarketingEmailsSubscribed")
    val isMarketingEmailsSubscribed: Boolean?,
    @JsonProperty("Links")
    val links: List<Link> ,
    @JsonProperty("MyDradalorRole")
    val myDradalorRole: String?,
) {
    // Builds the display name from firstName and lastName, separated by one space, without
    // checking either for null.
    fun getName() : String {

        // String templates print a null property as the text null, so firstName "Ana" with a null
        // lastName gives "Ana null", while "Ana" and "Lee" give "Ana Lee".
        return "$firstName $lastName"
    }
}
