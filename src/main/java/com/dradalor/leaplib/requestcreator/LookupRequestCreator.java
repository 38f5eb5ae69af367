/*
 * Builds LookupResource commands that post to a services href plus "/commandprocessor", nested
 * under "Command". One builder sends integer UUIDs and the other sends hrefs. Each argument
 * becomes one entry in the command.
 */
package com.dradalor.leaplib.requestcreator;

import com.dradalor.leaplib.leapenum.CommandTypeEnum;
import com.dradalor.leaplib.leapmodel.HrefCommandModel;
import com.dradalor.leaplib.leapmodel.LeapHrefModel;
import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.leapmodel.UUIDCommandModel;
import com.dradalor.leaplib.leapmodel.UUIDModel;

import java.io.IOException;

public class LookupRequestCreator extends BaseRequestCreator {

    public static LeapRequestResponseModel getHrefForUUIDCreateRequest(String servicesHref, Integer... uuids)
            throws IOException {

        final UUIDCommandModel uuidCommand = new UUIDCommandModel();
        uuidCommand.setCommandType(CommandTypeEnum.LookupResource);

        // Entries are added in argument order, so UUIDs 5 and 7 add two UUIDModel entries in that
        // order. With no arguments, no entry is added.
        for (Integer uuid : uuids) {
            final UUIDModel uuidModel = new UUIDModel();
            uuidModel.setValue(uuid);
            uuidCommand.addUUID(uuidModel);
        }

        // The processor path is derived from the services href, so "/service/3" gives
        // "/service/3/commandprocessor".
        final String url = servicesHref + "/commandprocessor";
        return getBaseCreateRequest(url, "Command", uuidCommand);
    }

    public static LeapRequestResponseModel getUUIDForHrefCreateRequest(String servicesHref, String... hrefs)
            throws IOException {

        final HrefCommandModel hrefCommand = new HrefCommandModel();
        hrefCommand.setCommandType(CommandTypeEnum.LookupResource);

        // Each href is wrapped in its own LeapHrefModel, in call order, as with the UUID variant.
        for (String href : hrefs) {
            final LeapHrefModel hrefModel = new LeapHrefModel();
            hrefModel.setHref(href);
            hrefCommand.addHref(hrefModel);
        }

        final String url = servicesHref + "/commandprocessor";
        return getBaseCreateRequest(url, "Command", hrefCommand);
    }

}
