/*
 * Builds a request with no body for the project XML URL, setting the client tag only when one is
 * given.
 */
package com.dradalor.lutronconnect.common.parserrequestcreator;

import com.dradalor.lutronconnect.common.parsermodels.RequestHeaderModel;
import com.dradalor.lutronconnect.common.parsermodels.RequestModel;

public class ProjectXmlRequestCreator {

    public RequestModel getRequest(String xClientTagID) {


        RequestModel _request = new RequestModel();
        RequestHeaderModel _requestHeader = new RequestHeaderModel();
        _requestHeader.setUrl(RequestResponseTags.URL_PROJECT_XML);

        if (xClientTagID != null) {
            _requestHeader.setClientTag(xClientTagID);
        }

        // No body is set, so getBody on this request returns null.
        _request.setHeader(_requestHeader);

        return _request;
    }
}
