package com.dradalor.leaplib.requestcreator;

import com.dradalor.leaplib.leapenum.CommandTypeEnum;
import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.leapmodel.supportlogs.LeapGenerateLogPackageSessionModel;
import com.dradalor.leaplib.leapmodel.supportlogs.LeapLogPackageParametersModel;
import com.dradalor.leaplib.leapmodel.supportlogs.LeapSupportLogCommandModel;

/**
 * Builds GenerateLogPackage commands posted to the system command processor.
 */
public class SupportLogRequestCreator extends BaseRequestCreator {

    /**
     * Assemble the GenerateLogPackage command to generate the log package.
     *
     * @param includeProcessorFiles Can be null, true, or false. If null then a logpackage command
     *                              without parameters is assembled, otherwise with parameters.
     * @return The request object.
     * @throws Exception on model serialization error.
     */
    public static LeapRequestResponseModel getCreateRequest(Boolean includeProcessorFiles)
            throws Exception {
        // Create body
        final LeapSupportLogCommandModel command = new LeapSupportLogCommandModel();
        command.setCommandType(CommandTypeEnum.GenerateLogPackage);
        // Null omits the parameters object entirely, while false sends it with the flag off. These
        // are different bodies.
        if (includeProcessorFiles != null) {
            final LeapLogPackageParametersModel params = new LeapLogPackageParametersModel();
            params.setIncludeProcessorFiles(includeProcessorFiles);
            command.setGenerateLogPackageParameters(params);
        }
        return getBaseCreateRequest("/system/commandprocessor", "Command",
                command);
    }

    /**
     * Assemble the GenerateLogPackage command with a log package session token.
     *
     * @param token The session token.
     * @return The request object.
     * @throws Exception on model serialization error.
     */
    public static LeapRequestResponseModel getCreateSessionRequest(String token) throws Exception {
        // Create body
        final LeapSupportLogCommandModel command = new LeapSupportLogCommandModel();
        command.setCommandType(CommandTypeEnum.GenerateLogPackage);

        // The session variant sets only the session and never sets the parameters object. A null
        // token is stored as given.
        final LeapGenerateLogPackageSessionModel session = new LeapGenerateLogPackageSessionModel();
        session.setToken(token);
        command.setGenerateLogPackageSession(session);

        return getBaseCreateRequest("/system/commandprocessor", "Command",
                command);
    }

}
