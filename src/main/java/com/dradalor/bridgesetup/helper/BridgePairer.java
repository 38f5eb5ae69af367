package com.dradalor.bridgesetup.helper;

import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;

import com.jaredrummler.android.device.DeviceName;
import com.dradalor.bridgesetup.client.NonblockingClient;
import com.dradalor.bridgesetup.enums.PairingRoleEnum;
import com.dradalor.bridgesetup.interfaces.ITrustProvider;
import com.dradalor.logginglib.LutLog;
import com.dradalor.networkclient.clients.AbstractBaseClient;
import com.dradalor.networkclient.clients.ClientType;
import com.dradalor.networkclient.clients.ConnectionClientFactory;
import com.dradalor.networkclient.clients.connectionparams.TLSConnectionParams;
import com.dradalor.networkclient.clients.constants.StatusCode;
import com.dradalor.networkclient.clients.requestparams.RequestParams;
import com.dradalor.networkclient.clients.response.ClientResponse;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.sharedutils.NonceGenerator;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgePairer 
{
	private static final String TAG = BridgePairer.class.getSimpleName();
	
	/**
	 * Only Complete, Suspended, Failed and UnrecognizedManufacturingData are ever returned by the
	 * wait method; status strings are matched against these names, so renaming a constant breaks
	 * that match.
	 */
	public enum LapCrossSignStatus {
		NotStarted,
		InProgress,
		Complete,
		Suspended,
		Failed,
		UnrecognizedManufacturingData
	}
	
	/**
	 * Stays null if the trust provider throws, in which case createNonBlockingLapConnection
	 * returns null instead of a client.
	 */
	private KeyStore mKeyStore = null;
	
	private static final int BRIDGE_ASSOCIATION_PORT = 8083;
	/**
	 * Milliseconds; used both as the TLS connect timeout and as the reply wait for each request.
	 */
	private static final int LAP_RESPONSE_TIMEOUT = 5000;

	private static final String LAP_Header = "Header";
	private static final String LAP_Body = "Body";
	private static final String LAP_Cert_Url = "/certificate/root";
	private static final String LAP_RequestType = "RequestType";
	private static final String LAP_Read = "Read";
	private static final String LAP_Url = "Url";
	private static final String LAP_Execute = "Execute";
	private static final String LAP_CommandType = "CommandType";
	private static final String LAP_Wipe = "Wipe";
	private static final String LAP_Parameters = "Parameters";
	private static final String LAP_Filter = "Filter";
	private static final String LAP_MAC_URL = "/system/macaddress";
	private static final String LAP_MACADDRESS = "MACAddress";
	private static final String LAP_StatusCode = "StatusCode";
	private static final String LAP_SigningResult = "SigningResult";
	private static final String LAP_ClientTag = "ClientTag";
	private static final String LAP_Pair_Url = "/pair";
	private static final String LAP_CSR = "CSR";
	private static final String LAP_DisplayName = "DisplayName";
	private static final String LAP_DeviceUID = "DeviceUID";
	private static final String LAP_ROLE = "Role";
	private static final String LAP_Certificate = "Certificate";
	private static final String LAP_RootCertificate = "RootCertificate";
	private static final String LAP_CrossSign = "CrossSign";
	private static final String LAP_CrossSign_Url = "/system/status/crosssign";
	private static final String LAP_Subscribe = "Subscribe";
	private static final String LAP_Status = "Status";
	private static final String LAP_Permissions = "Permissions";
	private static final String LAP_PhysicalAccess = "PhysicalAccess";
	private static final String LAP_Details = "Details";
	private static final String LAP_Subject = "Subject";
	private static final String LAP_Organization = "Organization";

	public BridgePairer(ITrustProvider trustProvider) 
	{
		try {
			mKeyStore = trustProvider.getKeyStore();
		} catch (KeyStoreException e) {
			LutLog.e(TAG, "Failed to load key store", e);
		}
	}
	
	/**
	 * Connects to the bridge and fetches the cert.
	 * 
	 * @param context The context of the application or activity
	 * @param ipAddr The ip address of the bridge
	 * @return The bridges certificate.
	 * @throws Exception 
	 */
	public String fetchBridgeCert(Context context, String ipAddr) throws Exception 
	{
		// The client is disconnected only on the normal path; if the helper throws first, the
		// connection is left open.
		String bridgeCert = null;
		NonblockingClient client = createNonBlockingLapConnection(ipAddr);
		bridgeCert = fetchBridgeCert(context, client);
		client.disconnect();
		return bridgeCert;
	}
	
	/**
	 * Fetches the bridge's certificate from the connected client.
	 * 
	 * @param context The Context of the application or activity
	 * @param bridgeConnection The client that is connected to the bridge
	 * @return The bridge's certificate or null if it could not be retrieved.
	 */
	public String fetchBridgeCert(Context context, NonblockingClient bridgeConnection) {

		// A null or disconnected client yields null rather than an exception, which callers must
		// check for.
		if(bridgeConnection == null || !bridgeConnection.isConnected())
			return null;
		
		String bridgeCert = null;		
		try {
			
			JSONObject certRequest = new JSONObject();
			JSONObject header = new JSONObject();

			header.put(LAP_RequestType, LAP_Read);
			header.put(LAP_Url, LAP_Cert_Url);

			certRequest.put(LAP_Header, header);

			LutLog.i(TAG, "fetchBridgeCert() Sending cert Request");
			
			JSONObject response = waitForResponse(CommonUtils.getDeviceSupportID(context), bridgeConnection, certRequest, LAP_RESPONSE_TIMEOUT);
			
			if(null != response){			
				JSONObject body = response.getJSONObject(LAP_Body);
				JSONObject certificate = body.getJSONObject(LAP_Certificate);
				// The certificate string is nested twice: Body.Certificate.Certificate.
				bridgeCert = certificate.getString(LAP_Certificate);
				LutLog.i(TAG, "fetchBridgeCert() Cert response received");
			}
			else{
				LutLog.d(TAG, "Response was null.");
			}
			
		} catch (JSONException e) {
			LutLog.e(TAG, "error parsing response", e);
		} catch (IOException e) {
			LutLog.e(TAG, "error getting response", e);
		}
		
		return bridgeCert;
	}
	
	public NonblockingClient createNonBlockingLapConnection (String ipAddress) throws Exception
	{
		AbstractBaseClient clientLap = null;
        clientLap = ConnectionClientFactory.getClient(ClientType.TLS);

        TLSConnectionParams connParams = new TLSConnectionParams();
        connParams.setUrl(ipAddress);
        connParams.setTimeout(LAP_RESPONSE_TIMEOUT);
        connParams.setPort(BRIDGE_ASSOCIATION_PORT);
        // The key store is checked only after the params are built, so a missing key store costs a
        // TLS client from the factory that is never connected.
        if(mKeyStore == null)
        {
            LutLog.i(TAG, "Invalid private key or cert provided");
            return null;
        }
        else
        {
            connParams.setKeyStore(mKeyStore);
        }
        clientLap.initConnection(connParams);
		return new NonblockingClient(clientLap);
	}
	
	/**
	 * Sends a wipe command to the bridge.
	 * 
	 * @param context The android context.
	 * @param bridgeConnection The bridge connection to the actual bridge.
	 * @return true if successful.
	 */
	public boolean sendWipeCommand(Context context, NonblockingClient bridgeConnection) {
		boolean wipeSuccess = false;
		try {
			JSONObject wipeRequest = new JSONObject();
			JSONObject header = new JSONObject();
			JSONObject body = new JSONObject();
	
			header.put(LAP_RequestType, LAP_Execute);
			header.put(LAP_Url, LAP_Pair_Url);
			
			body.put(LAP_CommandType, LAP_Wipe);
	
			wipeRequest.put(LAP_Header, header);
			wipeRequest.put(LAP_Body, body);
	
			JSONObject response = waitForResponse(CommonUtils.getDeviceSupportID(context), bridgeConnection, wipeRequest, LAP_RESPONSE_TIMEOUT);
			
			if (null != response) {
				header = response.getJSONObject(LAP_Header);
				// A wipe counts as successful only on a No_Content status; any other code,
				// including Ok, returns false.
				wipeSuccess = header.getString(LAP_StatusCode).equals(
					StatusCode.No_Content.getStatus());
			} else {
				LutLog.d(TAG, "Response was null.");
			}
		} catch (JSONException e) {
			LutLog.e(TAG, "error parsing response", e);
		} catch (IOException e) {
			LutLog.e(TAG, "error getting response", e);
		}

		return wipeSuccess;
	}

	/**
	 * Sends a organization specific wipe command to the bridge.
	 * 
	 * @param context The android context.
	 * @param bridgeConnection The bridge connection to the actual bridge.
	 * @param organizationName The name of the organization to revoke.
	 * @return true if successful.
	 */
	public boolean sendOrganizationWipeCommand(Context context, NonblockingClient bridgeConnection, String organizationName) {
		boolean wipeSuccess = false;
		try {
			JSONObject wipeRequest = new JSONObject();
			JSONObject header = new JSONObject();
			JSONObject body = new JSONObject();

			// Create headers.
			header.put(LAP_RequestType, LAP_Execute);
			header.put(LAP_Url, LAP_Pair_Url);

			// Create body.
			JSONObject parameters = new JSONObject();
			JSONObject filter = new JSONObject();
			JSONObject subject = new JSONObject();

			// Create subject parameters.
			subject.put(LAP_Organization, organizationName);

			// Create filter.
			filter.put(LAP_Subject, subject);

			// Add filter to parameters.
			parameters.put(LAP_Filter, filter);

			// Add command and parameters to body.
			body.put(LAP_CommandType, LAP_Wipe);
			body.put(LAP_Parameters, parameters);

			// Add header and body to request.
			wipeRequest.put(LAP_Header, header);
			wipeRequest.put(LAP_Body, body);

			JSONObject response = waitForResponse(CommonUtils.getDeviceSupportID(context), bridgeConnection, wipeRequest, LAP_RESPONSE_TIMEOUT);

			if (null != response) {
				header = response.getJSONObject(LAP_Header);
				wipeSuccess = header.getString(LAP_StatusCode).equals(
					StatusCode.No_Content.getStatus());
			} else {
				LutLog.d(TAG, "Response was null.");
			}
		} catch (JSONException e) {
			LutLog.e(TAG, "error parsing response", e);
		} catch (IOException e) {
			LutLog.e(TAG, "error getting response", e);
		}

		return wipeSuccess;
	}

	/**
	 * This function get the bridges mac address.
	 * 
	 * @param context The Context of the application or activity.
	 * @param bridgeConnection The connection to the bridge.
	 * @return null if it failed or the mac address.
	 */
    public String getMacAddress(Context context, NonblockingClient bridgeConnection)
	{
		String mac = null;
		try {
			LutLog.d(TAG, "Going to fetch mac address");
			
			JSONObject request = new JSONObject();
			JSONObject header = new JSONObject();

			header.put(LAP_RequestType, LAP_Read);
			header.put(LAP_Url, LAP_MAC_URL);

			request.put(LAP_Header, header);
			
			LutLog.d(TAG, "waiting for response");

			JSONObject response = waitForResponse(CommonUtils.getDeviceSupportID(context), bridgeConnection, request, LAP_RESPONSE_TIMEOUT);
			
			if(null != response){
				LutLog.d(TAG, "got: " + response);
				
				JSONObject body = response.getJSONObject(LAP_Body);
				
				// The MAC is nested as Body.MACAddress.MACAddress.
				JSONObject macAddress = body.getJSONObject(LAP_MACADDRESS);
				
				mac = macAddress.getString(LAP_MACADDRESS);
			}
			else{
				LutLog.d(TAG, "Response was null.");
			}

		} catch (JSONException e) {
			LutLog.e(TAG, "error parsing response", e);
		} catch (IOException e) {
			LutLog.e(TAG, "error getting response", e);
		}
		
		return mac;
	}
	
	/**
	 * Requests an app cert from the bridge and returns the app cert and the root cert of the bridge.
	 * 
	 * @param context The Activity context.
	 * @param csr The CSR used to request the cert from.
	 * @param bridgeConnection The client that is connected to the bridge.
	 * @param roleEnum The role requested for this device.
	 * @return Pair(First: Bridge Root Cert, Second: Local App Cert)
	 */
	public Pair<String, String> requestCert(Context context, String csr, NonblockingClient bridgeConnection, PairingRoleEnum roleEnum) 
	{
		String deviceSupportId = CommonUtils.getDeviceSupportID(context);
		try 
		{
			JSONObject pairRequest = new JSONObject();
			JSONObject header = new JSONObject();
			JSONObject body = new JSONObject();
			JSONObject params = new JSONObject();

			header.put(LAP_RequestType, LAP_Execute);
			header.put(LAP_Url, LAP_Pair_Url);

			params.put(LAP_CSR, csr);
			params.put(LAP_DisplayName, DeviceName.getDeviceName());
			params.put(LAP_DeviceUID, deviceSupportId);
			// The role is sent as the enum constant's name, such as "Installer".
			params.put(LAP_ROLE, roleEnum.name());
			
			body.put(LAP_CommandType, LAP_CSR);
			body.put(LAP_Parameters, params);

			pairRequest.put(LAP_Header, header);
			pairRequest.put(LAP_Body, body);

			LutLog.d(TAG, "going to send CSR");

			JSONObject response = waitForResponse(deviceSupportId, bridgeConnection, pairRequest, LAP_RESPONSE_TIMEOUT);

			if (null != response) {
				header = response.getJSONObject(LAP_Header);

				// Any status other than Ok falls through to a null result without logging.
				if (header.getString(LAP_StatusCode).equals(StatusCode.Ok.getStatus())) {
					body = response.getJSONObject(LAP_Body);

					JSONObject r = body.getJSONObject(LAP_SigningResult);

					String appCert = r.getString(LAP_Certificate);
					String bridgeRootCert = r.getString(LAP_RootCertificate);

					if (CommonUtils.isNullOrEmpty(appCert)) {
						LutLog.d(TAG,"Response did not contain App Local Cert as expected.");
					} else if (CommonUtils.isNullOrEmpty(bridgeRootCert)) {
						LutLog.d(TAG,"Response did not contain Bridge Root Cert as expected.");
					} else {
						// The order is root cert first and app cert second, the reverse of the
						// order they are read in.
						return new Pair<String, String>(bridgeRootCert, appCert);
					}
				}
			} else {
				LutLog.d(TAG, "Response was null.");
			}
		} catch (JSONException e) {
			LutLog.e(TAG, "error parsing response", e);
		} catch (IOException e) {
			LutLog.e(TAG, "error getting response", e);
		}

		// Null covers every failure: no reply, a non-Ok status, a missing cert, or a parse or I/O
		// error.
		return null;
	}
	
	public LapCrossSignStatus waitForBridgeToCrossSignAssociationServer(NonblockingClient bridgeConnection, int waitTimeout )
	{
		LutLog.d(TAG, "waiting for Bridge to cross sign association server");
		try
		{
			JSONObject request = new JSONObject();
			JSONObject header = new JSONObject();

			header.put(LAP_RequestType, LAP_Subscribe);
			header.put(LAP_Url, LAP_CrossSign_Url);

			request.put(LAP_Header, header);
			
			LutLog.d(TAG, "waitForBridgeToCrossSignAssociationServer " + request.toString());
			
			RequestParams params = new RequestParams();
			params.setMessage(request.toString());
			// Sent without a ClientTag, so any incoming message is taken as a possible status
			// update.
			bridgeConnection.sendRequest(params);
			
			//See if the Bridge completes the cross sign in time.
			long startTime = SystemClock.uptimeMillis();
			long endTime = startTime + waitTimeout;
			
			// Every message that arrives moves startTime forward, so the remaining wait shrinks
			// toward the fixed endTime. If the wait is 5000 ms and a message comes at 1200 ms, the
			// next wait is 3800 ms.
			while (startTime < endTime)
			{
				long timeout = endTime - startTime;
				ClientResponse response = bridgeConnection.getResponse(timeout, TimeUnit.MILLISECONDS);

				if(null != response && response.getResponse() != null)
				{
					LutLog.d(TAG, "Bridge reported with response: " + response.getResponse());
					startTime = SystemClock.uptimeMillis();					
					// A message that is not valid JSON throws out of the loop and ends as Failed;
					// only a well-formed message missing the expected fields is skipped.
					JSONObject r = new JSONObject(response.getResponse());
					JSONObject crossSign;
					String status;
					
					try
					{
						JSONObject body = r.getJSONObject(LAP_Body);
						crossSign = body.getJSONObject(LAP_CrossSign);
						status =  crossSign.getString(LAP_Status);
					}
					catch (JSONException e)
					{
						//We don't expect this to parse.  
						//Keep looping and wait for timeout or a response that will parse.
						continue;
					}

					LutLog.d(TAG, "Bridge reported cross sign status " + status);

					// InProgress and any other unrecognized status keep the loop waiting.
					if(LapCrossSignStatus.Complete.name().equals(status))
					{
						return LapCrossSignStatus.Complete;
					}
					else if(LapCrossSignStatus.Suspended.name().equals(status) 
							|| LapCrossSignStatus.Failed.name().equals(status))
					{
						// Details narrows a Suspended or Failed status into its own result, which
						// the caller can handle separately.
						if(crossSign.has(LAP_Details) && LapCrossSignStatus.UnrecognizedManufacturingData.name().equals((crossSign.getString(LAP_Details))))
						{
							return LapCrossSignStatus.UnrecognizedManufacturingData;
						}
						else
						{
							return LapCrossSignStatus.valueOf(status);
						}
					}
				}
				else
				{
					// A null from getResponse is taken as the timeout and ends the wait right
					// away.
					LutLog.d(TAG, "Hit timeout waiting for cross sign complete.");
					return LapCrossSignStatus.Failed;
				}
			}
		}
		catch (JSONException e) 
		{
			LutLog.e(TAG, "error during cross sign", e);
		} 
        catch (IOException e) 
		{
        	LutLog.e(TAG, "error during cross sign", e);
		}
		
		return LapCrossSignStatus.Failed;
	}
	
	/**
	 * Assumes the caller has already subscribed to a status that reports Permissions; no request
	 * is sent here.
	 */
	public boolean waitForElevationFromBridge(NonblockingClient bridgeConnection, int waitBridgeButtonTimeOut)
	{
		LutLog.d(TAG, "waiting for button");
		boolean _permissionInfoFromBridge = false;
		
		long startTime = SystemClock.uptimeMillis();
		long endTime = startTime + waitBridgeButtonTimeOut;
		
		while (startTime < endTime)
		{
			long timeout = endTime - startTime;
			
			try
			{
				ClientResponse response = bridgeConnection.getResponse(timeout, TimeUnit.MILLISECONDS);

				if(null != response && response.getResponse() != null)
				{
					LutLog.d(TAG, "Bridge reported something " + response.getResponse());
					startTime = SystemClock.uptimeMillis();					
					JSONObject r = new JSONObject(response.getResponse());
					
					
					JSONObject body = r.getJSONObject(LAP_Body);
					JSONObject status = body.getJSONObject(LAP_Status);
					// A message lacking Body.Status.Permissions throws JSONException and ends the
					// wait as false, not skipped like in the cross-sign loop.
					JSONArray info =  status.getJSONArray(LAP_Permissions);
					
					for(int index = 0; index < info.length(); index++)
					{
						// True once PhysicalAccess appears in the permission list; messages
						// without it keep the loop waiting.
						if(info.getString(index).equals(LAP_PhysicalAccess))
						{
							_permissionInfoFromBridge = true;
							return _permissionInfoFromBridge;
						}
					}
				}
				else
				{
					LutLog.d(TAG, "Response was null.");
					return false;
				}
			}
			catch (IOException | JSONException e)
			{
				LutLog.e(TAG, "waitForResponse ", e);
				break;
			}
		}
		
		return _permissionInfoFromBridge;
	}
	
	/**
	 * Send the request to the bridge and waits for a response before returning to the caller.
	 * 
	 * @param deviceSupportId The device support id used to build the client tag.
	 * @param bridgeConnection The bridge connection that the request will be sent down.
	 * @param request The request to send to the bridge.
	 * @param timeOut The max amount of time to wait for a response.
	 * @return Returns the json response from the bridge.
	 * @throws JSONException
	 * @throws IOException
	 */
	private static JSONObject waitForResponse(String deviceSupportId, NonblockingClient bridgeConnection, JSONObject request, int timeOut) throws JSONException, IOException {

		// A fresh nonce for each call keeps the tag unique, so replies to earlier or unrelated
		// requests can be told apart.
		String clientTag =  CommonUtils.concat(deviceSupportId, NonceGenerator.getInstance().generate());
		
		// Mutates the caller's request, adding the tag to its header; the request must already
		// contain a Header object.
		request.getJSONObject(LAP_Header).put(LAP_ClientTag, clientTag);

		RequestParams params = new RequestParams();
		params.setMessage(request.toString());
		LutLog.d(TAG, "Sending request: " + request.toString());
		bridgeConnection.sendRequest(params);
		
		long startTime = SystemClock.uptimeMillis();
		long endTime = startTime + timeOut;
		
		while (startTime < endTime)
		{
			long timeout = endTime - startTime;
			
			try
			{
				ClientResponse response = bridgeConnection.getResponse(timeout, TimeUnit.MILLISECONDS);

				if(null != response && response.getResponse() != null)
				{
					// Unmatched replies still use up the shared deadline, so the total wait never
					// goes past timeOut.
					startTime = SystemClock.uptimeMillis();
					
					LutLog.d(TAG, "Got response for request.  Response: " + response.getResponse());
					
					// Reuses the request variable for the parsed reply; a reply that is not valid
					// JSON throws JSONException to the caller.
					request = new JSONObject(response.getResponse());

					JSONObject header = request.getJSONObject(LAP_Header);

					// Skip responses that belong to other requests.
					if (header.has(LAP_ClientTag) && header.getString(LAP_ClientTag).equals(clientTag)) {
						return request;
					}
				} else {
					LutLog.d(TAG, "waitForResponse request timedout");
					return null;
				}
			} catch (IOException e) {
				LutLog.e(TAG, "waitForResponse ", e);
				return null;
			}
		}
		return null;
	}
}
