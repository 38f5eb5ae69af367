/*
 * Drives a text telnet login one received buffer at a time. Each call inspects the buffer and
 * answers the prompt it contains: it writes the password or the user name, or sends a PCAP request
 * once the "NET>" prompt appears. When the reply holds the permission packet, it decodes it into
 * the caller's array and returns true. Every other case, including a bad login, returns false, so
 * the caller keeps calling with new data.
 */
package com.dradalor.lutronconnect.communication.strategy;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.EditPermissionType;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.listener.TelnetDataReceiver;

import java.io.PrintWriter;
import java.util.List;

public class QSLogin implements LoginStrategy{
    private static final String PCAP_COMMAND = "PCAP";
    private static final String PCAP_BODY = "0x0000";
    private static final String BAD_LOGIN = "bad login";
    private static final String LOGIN_TOKEN = "login:";
    private static final String PASSWORD_TOKEN = "password:";
    private static final int PCAP_RESPONSE_LENGTH = 10;
    @Override
    public boolean login(EditPermissionType[] editPermissionType,
                         String userName,
                         String password,
                         byte[] commandBuffer,
                         PrintWriter outBuffer,
                         List<TelnetDataReceiver> dataReceiverList) {
        // Decodes the whole array with the platform default charset before searching it.
        String message = new String(commandBuffer);
        AppLog.d(QSLogin.class.getSimpleName(), message);

        // Checks run in this order, so "bad login" wins over every prompt, and a buffer holding
        // both "password:" and "login:" is answered with the password.
        if (message.contains(BAD_LOGIN)) {
            return false;
        } else if (message.contains(PASSWORD_TOKEN)) {
            // A null password is sent as an empty line; each reply ends with CRLF and is flushed
            // at once.
            outBuffer.print((password == null ? "" : password) + "\r\n");
            outBuffer.flush();
        } else if (message.contains(LOGIN_TOKEN)) {
            // A null user name is replaced by a fixed default name.
            outBuffer.print((userName == null ? "itsthebishop" : userName) + "\r\n");
            outBuffer.flush();
        } else if (message.contains(PCAP_BODY)) {
            int startbit = message.indexOf(PCAP_BODY);
            // All ten characters from the first "0x0000" must be present, or substring throws
            // StringIndexOutOfBoundsException.
            String pcapResponseString = message.substring(startbit, startbit + PCAP_RESPONSE_LENGTH);
            setEditPermissions(pcapResponseString, editPermissionType);
            return true;
        } else if (message.contains("NET>")){
            // The network prompt means the connection was established,
            // so request the edit permissions with the "PCAP" command.
            outBuffer.print(PCAP_COMMAND + "\r\n");
            outBuffer.flush();
        }


        return false;
    }

    /// <summary>
    /// Reads the edit permissions from the pcap response packet into the given array.
    ///   The hex byte at positions 6-8 holds the tweak permission bits,
    ///   the hex byte at positions 8-10 holds the build permission bits.
    /// 
    public void setEditPermissions(String pcapResponse, EditPermissionType[] permissionTypes) {
        // The array needs at least three slots; all three are reset to None below, so earlier
        // contents never survive. For example, hex "05" becomes bit string "101".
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

    }

    /**
     * Parses two hex characters with radix 16 (NumberFormatException on non-hex) and returns the
     * binary digits without leading zeros.
     */
    private String getBinaryString(String hexString)
    {
        int convertedInt = Integer.parseInt(hexString, 16);
        String returnString = Integer.toBinaryString(convertedInt);
        return returnString;
    }
}
