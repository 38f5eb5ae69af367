/*
 * Builds Contact requests. Create always targets "/project/contactinfo", update uses the model's
 * own href, and read uses the href passed in. Create and update bodies nest the model under
 * "Contact".
 */
package com.dradalor.leaplib.requestcreator;

import com.dradalor.leaplib.leapmodel.LeapContactModel;
import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;

import java.io.IOException;

public class ContactRequestCreator extends BaseRequestCreator {

    public static LeapRequestResponseModel getCreateRequest(LeapContactModel contact) throws IOException {
        return getBaseCreateRequest("/project/contactinfo", "Contact", contact);
    }

    public static LeapRequestResponseModel getUpdateRequest(LeapContactModel contact) throws IOException {
        return getBaseUpdateRequest(contact.getHref(), "Contact", contact);
    }

    public static LeapRequestResponseModel getReadRequest(String contactHref) {
        return getBaseReadRequest(contactHref);
    }
}
