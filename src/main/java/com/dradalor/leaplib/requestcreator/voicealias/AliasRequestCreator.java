package com.dradalor.leaplib.requestcreator.voicealias;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.leapmodel.voicealias.AliasModel;
import com.dradalor.leaplib.requestcreator.BaseRequestCreator;

import java.io.IOException;

/**
 * Helper class for CRUD requests for resourceType 'Alias'
 */
public class AliasRequestCreator extends BaseRequestCreator {

	/* Create GET request body for href
	 * "/alias"
	 */
	public static LeapRequestResponseModel getBulkReadRequest() {
		// The bulk href is fixed; per-item hrefs are passed in whole by callers.
		return getBaseReadRequest("/alias");
	}

	/* Create GET request body for href
	 * "/alias/{id}"
	 */
	public static LeapRequestResponseModel getReadRequest(String aliasHref) {
		return getBaseReadRequest(aliasHref);
	}

	/* Create DELETE request body for href
	 * "/alias/{id}"
	 */
	public static LeapRequestResponseModel getDeleteRequest(String aliasHref) {
		return getBaseDeleteRequest(aliasHref);
	}

	/* Create POST request body for href
	 * "/alias"
	 */
	public static LeapRequestResponseModel getCreateRequest(AliasModel aliasModel) throws IOException {
		// "Alias" is the resource type name sent with the body; it must match what the server
		// expects for this href.
		return getBaseCreateRequest("/alias", "Alias", aliasModel);
	}

	/* Create PUT request body for href
	 * "/alias/{id}"
	 */
	public static LeapRequestResponseModel getUpdateRequest(String aliasHref, AliasModel aliasesModel) throws IOException {
		// The href is used as given, so it must already name a single alias.
		return getBaseUpdateRequest(aliasHref, "Alias", aliasesModel);
	}
}
