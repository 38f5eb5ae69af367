/*
 * Static factory for a request with no body whose header URL is the IP address path, with an
 * optional client tag.
 */
package com.dradalor.lutronconnect.common.parserrequestcreator;

import com.dradalor.lutronconnect.common.parsermodels.RequestHeaderModel;
import com.dradalor.lutronconnect.common.parsermodels.RequestModel;

public class BridgeIPRequestCreator {

    private BridgeIPRequestCreator() {
    }

    public static RequestModel getBridgeIPRequest(final String clientTag) {

        RequestModel _request = new RequestModel();
        RequestHeaderModel _requestHeader = new RequestHeaderModel();
        _requestHeader.setUrl(RequestResponseTags.IP_ADDRESS);

        // A null tag leaves the header's client tag at its default of null.
        if (clientTag != null) {
            _requestHeader.setClientTag(clientTag);
        }

        _request.setHeader(_requestHeader);

        return _request;

    }
}
