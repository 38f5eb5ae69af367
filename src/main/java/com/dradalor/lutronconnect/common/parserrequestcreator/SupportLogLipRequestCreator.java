/*
 * Builds a request with no body for the support file URL, adding a client tag when it is not null.
 */
package com.dradalor.lutronconnect.common.parserrequestcreator;

import com.dradalor.lutronconnect.common.parsermodels.RequestHeaderModel;
import com.dradalor.lutronconnect.common.parsermodels.RequestModel;

public class SupportLogLipRequestCreator {
    public RequestModel getSupportRequest(final String xClientTagID) {


        RequestModel _request = new RequestModel();
        RequestHeaderModel _requestHeader = new RequestHeaderModel();
        _requestHeader.setUrl(RequestResponseTags.SUPPORT_FILE_URL);

        if (xClientTagID != null) {
            _requestHeader.setClientTag(xClientTagID);
        }

        // Only the header is attached, so the body stays null.
        _request.setHeader(_requestHeader);

        return _request;


    }

}
