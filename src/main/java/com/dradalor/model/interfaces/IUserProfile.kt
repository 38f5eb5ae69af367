/*
 * Exposes installer and company contact details, each of which may be null.
 */
package com.dradalor.model.interfaces

interface IUserProfile {
    val installersName: String?
    val companyName: String?
    val accountNumber: String?
    val companyPhoneNumber: String?
    val companyEmailAddress: String?
}
