/*
 * Builds service requests. Bulk and single reads are static. Subscribe depends on the service type
 * fixed at construction, which decides whether the href gets an event-status suffix.
 */
package com.dradalor.leaplib.requestcreator;

import android.text.TextUtils;

import com.dradalor.leaplib.leapenum.ServiceTypeEnum;
import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;

public class ServiceRequestCreator extends BaseRequestCreator {

    private static final String EMPTY_STRING = "";

    private final ServiceTypeEnum mServiceType;

    /**
     * With no type given, the Unrecognized type makes subscribe use the href unchanged.
     */
    public ServiceRequestCreator() {
        this(ServiceTypeEnum.Unrecognized);
    }

    public ServiceRequestCreator(ServiceTypeEnum serviceType) {
        mServiceType = serviceType;
    }

    public static LeapRequestResponseModel getBulkReadRequest() {
        return getBaseReadRequest("/service");
    }

    public static LeapRequestResponseModel getReadRequest(String serviceHref) {
        return getBaseReadRequest(serviceHref);
    }

    public LeapRequestResponseModel getSubscribeRequest(String serviceHref) {
        return getBaseSubscribeRequest(getServiceHrefByType(serviceHref));
    }

    /**
     * A null href maps to an empty URL rather than failing. For AutoProgrammer, "/service/2"
     * becomes "/service/2/event/status". Any other type, or a null type, returns the href as
     * given.
     */
    private String getServiceHrefByType(String serviceHref) {
        if (serviceHref == null) {
            return EMPTY_STRING;
        }

        if (mServiceType != null) {
            switch (mServiceType) {
                case AutoProgrammer:
                    return TextUtils.concat(serviceHref, "/event", "/status").toString();
                default:
                    // fall-through
            }
        }

        return serviceHref;
    }

}
