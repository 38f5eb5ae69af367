/*
 * Builds a request to the integration URL whose body holds the given message text under the
 * Message key, with an optional client tag.
 */
package com.dradalor.lutronconnect.common.parserrequestcreator;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.dradalor.lutronconnect.common.parsermodels.RequestHeaderModel;
import com.dradalor.lutronconnect.common.parsermodels.RequestModel;

public class IntegrationRequestCreator {

    public RequestModel getRequest(String xclientTagID, String xMessage) {

        RequestModel _request = new RequestModel();
        RequestHeaderModel _requestHeader = new RequestHeaderModel();
        _requestHeader.setUrl(RequestResponseTags.URL_INTEGRATION);

        if (xclientTagID != null) {
            _requestHeader.setClientTag(xclientTagID);
        }


        // This new ObjectMapper is used only to create the body node; it is not the configured
        // mapper in ParsingUtils.
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode body = mapper.createObjectNode();
        body.put(RequestResponseTags.MESSAGE, xMessage);

        _request.setHeader(_requestHeader);
        _request.setBody(body);


        return _request;

    }
}
