/*
 * Builds a request for the login URL that packs the user name and password into one
 * comma-separated Message string.
 */
package com.dradalor.lutronconnect.common.parserrequestcreator;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.dradalor.lutronconnect.common.parsermodels.RequestHeaderModel;
import com.dradalor.lutronconnect.common.parsermodels.RequestModel;

public class LoginRequestCreator {

    public RequestModel getRequest(String xclientTagID, String xUserName, String xPassword) {

        RequestModel _request = new RequestModel();
        RequestHeaderModel _requestHeader = new RequestHeaderModel();
        _requestHeader.setUrl(RequestResponseTags.URL_LOGIN);

        // A null tag leaves the client tag unset.
        if (xclientTagID != null) {
            _requestHeader.setClientTag(xclientTagID);
        }


        ObjectMapper mapper = new ObjectMapper();
        ObjectNode body = mapper.createObjectNode();
        // For user a and password b the message becomes login,a,b; the parts are joined exactly as
        // they are given.
        body.put(RequestResponseTags.MESSAGE, "login" + "," + xUserName + "," + xPassword);

        _request.setHeader(_requestHeader);
        _request.setBody(body);


        return _request;

    }
}
