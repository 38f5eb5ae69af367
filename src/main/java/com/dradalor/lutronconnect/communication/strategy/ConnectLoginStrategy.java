/*
 * Logs in to a processor over a JSON request/response client and reads back the user's edit
 * permissions. loginToProcessor sends a login request and then polls the connection. A successful
 * "/login" reply triggers a pcap integration request. A "/" reply whose message holds the
 * permission packet is decoded by setEditPermissions into three permission slots stored on
 * SystemManager. Polling ends on success, on a reported error, or after 120 passes, and the
 * interface's login method is not supported and throws.
 */
package com.dradalor.lutronconnect.communication.strategy;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ConnectivityErrorHelper;
import com.dradalor.lutronconnect.common.EditPermissionType;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.JsonHelper;
import com.dradalor.lutronconnect.common.parser.ParserObjectFactory;
import com.dradalor.lutronconnect.common.parsermodels.ResponseModel;
import com.dradalor.lutronconnect.common.parserrequestcreator.IntegrationRequestCreator;
import com.dradalor.lutronconnect.common.parserrequestcreator.LoginRequestCreator;
import com.dradalor.lutronconnect.communication.client.AbstractBaseClient;
import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.communication.enums.ResponseCode;
import com.dradalor.lutronconnect.listener.TelnetDataReceiver;
import com.dradalor.lutronconnect.manager.SystemManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;

public class ConnectLoginStrategy implements LoginStrategy {
    private static final String LOGGER_TAG = "ConnectLoginStrategy";
    private static final String PCAP_COMMAND = "pcap";
    private static final String PCAP_BODY = "0x0000";
    private static final String BAD_LOGIN = "bad login";

    // Telnet read retry settings
    private static final int POLL_DELAY = 100; // 100 ms, read every POLL_DELAY
    /**
     * Length of the permission packet copied from the message: the six-character "0x0000" prefix
     * plus two hex bytes.
     */
    private static final int PCAP_RESPONSE_LENGTH = 10;


    /**
     * Only loginToProcessor drives this strategy; calling the interface method always throws
     * NotImplementedException.
     */
    @Override
    public boolean login(EditPermissionType[] editPermissionType, String userName, String password,
                         byte[] commandBuffer,
                         PrintWriter outBuffer,
                         List<TelnetDataReceiver> dataReceiverList) {
        throw new NotImplementedException("This is not implemented for dradalor connect");
    }
/// <summary>
/// Reads the edit permissions from the pcap response packet and stores them in the system.
///   The hex byte at positions 6-8 holds the tweak permission bits,
///   the hex byte at positions 8-10 holds the build permission bits.
/// 
    private void setEditPermissions(String pcapResponse) {
        //Set All To None By Default
        EditPermissionType []permissionTypes = {EditPermissionType.None, EditPermissionType.None, EditPermissionType.None};
        // getBinaryString drops leading zeros, so the bit strings vary in length: "03" becomes
        // "11" and "00" becomes "0". GeneralHelper.isBitOn decides how positions 1 to 3 map onto
        // them, and slots 0, 1 and 2 follow bits 1, 2 and 3.
        String tweakPermissionBits = getBinaryString(pcapResponse.substring(6, 8));
        String buildPermissionBits = getBinaryString(pcapResponse.substring(8, 10));

        permissionTypes[0] = EditPermissionType.None;
        permissionTypes[1] = EditPermissionType.None;
        permissionTypes[2] = EditPermissionType.None;

        if (GeneralHelper.isBitOn(tweakPermissionBits, 1))
            permissionTypes[0] = EditPermissionType.Tweak;
        if (GeneralHelper.isBitOn(tweakPermissionBits, 2))
            permissionTypes[1] = EditPermissionType.Tweak;
        if (GeneralHelper.isBitOn(tweakPermissionBits, 3))
            permissionTypes[2] = EditPermissionType.Tweak;

        //Build Permissions override the matching tweak permissions
        if (GeneralHelper.isBitOn(buildPermissionBits, 1))
            permissionTypes[0] = EditPermissionType.Build;
        if (GeneralHelper.isBitOn(buildPermissionBits, 2))
            permissionTypes[1] = EditPermissionType.Build;
        if (GeneralHelper.isBitOn(buildPermissionBits, 3))
            permissionTypes[2] = EditPermissionType.Build;

        // Set permissions to system
        SystemManager.getInstance().setEditPermissions(permissionTypes);


    }

    /**
     * Parses a two-character hex byte with radix 16, throwing NumberFormatException on non-hex
     * input, and returns its binary digits without leading zeros, e.g. "0A" gives 10 and then
     * "1010".
     */
    private String getBinaryString(String hexString)
    {
        int convertedInt = Integer.parseInt(hexString, 16);
        String returnString = Integer.toBinaryString(convertedInt);
        return returnString;
    }

    /**
     * The login request is sent outside the try block, so its IOException reaches the caller,
     * while failures inside the loop are only logged. Returns NONE after a valid permission reply,
     * UNAUTHORIZED_USER on a rejected login, the reported error when one is flagged, or
     * NO_CONNECTION when polling runs out.
     */
    public ConnectivityErrorEnum loginToProcessor(final AbstractBaseClient connection,
                                                  final String userName, final String password)
            throws IOException {
        // NO_CONNECTION doubles as the still-waiting state; the loop keeps going only while it
        // holds.
        ConnectivityErrorEnum connectionError = ConnectivityErrorEnum.NO_CONNECTION;
        connection.sendCommand(getLoginCommand(userName, password));

        // Grows by POLL_DELAY on every pass whether or not a sleep happened, so it counts passes:
        // after the 120th pass it reaches 12000 and the loop stops.
        long milliSecond = 0;

        do {
            milliSecond += POLL_DELAY;
            try {
                /*
                 * keep reading until a result arrives or the polling limit is reached
                 */
                String responseString = connection.readResponse();
                // An empty read leaves connectionError unchanged and loops again at once, without
                // sleeping.
                if (!StringUtils.isEmpty(responseString)) {
                    AppLog.i(LOGGER_TAG, "Response - " + responseString);
                    ResponseModel responseModel = ParserObjectFactory.getJsonParser()
                            .parseJsonToText(responseString, ResponseModel.class);

                    // Check if there is connection error
                    ConnectivityErrorEnum responseError = ConnectivityErrorHelper
                            .getProtocolErrorIfAny(responseModel);
                    // When the protocol error marks the bridge as unsupported, this block is
                    // skipped and that error is stored below.
                    if (!ConnectivityErrorHelper
                            .isBridgeUnsupported(responseError)) {
                        responseError = ConnectivityErrorHelper
                                .getConnectivityError(responseModel);
                        // Only an error-free reply reaches the switch; any other connectivity
                        // error falls through to the assignment below.
                        if (responseError == ConnectivityErrorEnum.NONE) {
                            //Connect was completed when we received response for Pcap command.
                            switch (responseModel.getHeader().getUrl()) {
                                // A successful login does not finish the loop: connectionError
                                // stays NO_CONNECTION while the pcap reply is awaited.
                                case "/login":
                                    // Login Response
                                    if (isLoginSuccessful(responseModel)) {
                                        connection.sendCommand(getPCAPCommand());
                                    } else {
                                        AppLog.d(LOGGER_TAG, "LOGIN TO BRIDGE FAILED");
                                        connectionError = ConnectivityErrorEnum.UNAUTHORIZED_USER;
                                    }
                                    break;

                                // A "/" reply without the permission packet leaves the state
                                // unchanged; URLs other than these two are ignored.
                                case "/":
                                    // PCAP Response
                                    if (isPCAPPermissionSetSuccessfully(responseModel)) {
                                        connectionError = ConnectivityErrorEnum.NONE;
                                    }
                                    break;
                            }
                            //Sleep.
                            Thread.sleep(POLL_DELAY);
                            // In a do-while, continue jumps to the loop condition, so a NONE or
                            // UNAUTHORIZED_USER set above ends the loop here and the assignment
                            // below is skipped.
                            continue;
                        }
                    }
                    // Reached on an unsupported bridge or a connectivity error; the reported error
                    // replaces NO_CONNECTION and ends the loop unless it is NO_CONNECTION itself.
                    connectionError = responseError;
                }


            } catch (InterruptedException | IOException e) {
                AppLog.e(e);
            }
        } while ((milliSecond < 120*POLL_DELAY) && connectionError == ConnectivityErrorEnum.NO_CONNECTION);


        return connectionError;
    }

    /**
     * Serializes a login request carrying the application's client id, user name and password
     * through JsonHelper.
     */
    private String getLoginCommand(String userName, String password) {
        LoginRequestCreator requestCreator = new LoginRequestCreator();
        return JsonHelper.getJsonCommandString(requestCreator.getRequest(
                ConnectApplication.getClientId(),
                userName, password));
    }

    /**
     * Builds an integration request whose command text is "pcap", tagged with the same client id.
     */
    private String getPCAPCommand() {
        IntegrationRequestCreator requestCreator = new IntegrationRequestCreator();
        return JsonHelper.
                getJsonCommandString(requestCreator.getRequest(
                        ConnectApplication.getClientId(), PCAP_COMMAND));
    }

    /**
     * A missing status code counts as failure; only an exact match with ResponseCode.Ok's status
     * string succeeds.
     */
    private boolean isLoginSuccessful(ResponseModel response) {
        String statusCode = response.getHeader().getStatusCode();
        AppLog.i(LOGGER_TAG, "Status Code - " + statusCode);
        return statusCode != null
                && statusCode
                .equals(ResponseCode.Ok.getStatus());
    }

    /**
     * Takes the first "0x0000" in the Message text and copies ten characters from it, e.g.
     * "0x00000301" gives tweak byte "03" and build byte "01". Fewer than ten characters after the
     * match makes substring throw StringIndexOutOfBoundsException, which the polling loop does not
     * catch.
     */
    private boolean isPCAPPermissionSetSuccessfully(ResponseModel responseModel) {
        if (responseModel.getBody().has("Message")) {
            String body = responseModel.getBody().get("Message").asText();
            // Check all edit permissions are set fine.
            if (body.contains(PCAP_BODY)) {
                int startbit = body.indexOf(PCAP_BODY);
                String pcapResponseString = body.substring(startbit, startbit + PCAP_RESPONSE_LENGTH);
                setEditPermissions(pcapResponseString);
                return true;
            }
        }
        return false;
    }
}
