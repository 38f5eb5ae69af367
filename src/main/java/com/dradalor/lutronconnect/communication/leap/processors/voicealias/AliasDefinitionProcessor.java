/*
 * Turns voice-alias LEAP response bodies into AliasModel objects and posts them as sticky events
 * on the default EventBus, where listeners subscribed to those types, such as the ones in
 * AliasSyncCommDAO, receive them. A single definition is read from the Alias member. A multiple
 * definition takes each element of the Aliases member and gathers them into one AliasList. The two
 * status callbacks do nothing.
 */
package com.dradalor.lutronconnect.communication.leap.processors.voicealias;

import com.fasterxml.jackson.databind.JsonNode;
import com.dradalor.leaplib.leapenum.LeapResponseProcessorEnum;
import com.dradalor.leaplib.leapmodel.voicealias.AliasList;
import com.dradalor.leaplib.leapmodel.voicealias.AliasModel;
import com.dradalor.lutronconnect.common.parser.ParserObjectFactory;
import com.dradalor.lutronconnect.communication.leap.ILeapResponseProcessor;

import java.io.IOException;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

public class AliasDefinitionProcessor implements ILeapResponseProcessor {
    @Override
    public void parseDefinitionAndNotify(JsonNode jsonNode, String target) throws IOException {
        JsonNode node = jsonNode.get(LeapResponseProcessorEnum.Alias.toString());
        String jsonArray = node.toString();
        AliasModel aliasModelResponse = ParserObjectFactory.getJsonParser().parseJsonToText(jsonArray,AliasModel.class);
        // Sticky posting keeps this as the latest AliasModel event, so a subscriber that registers
        // after the post still receives it.
        EventBus.getDefault().postSticky(aliasModelResponse);
    }

    @Override
    public void parseStatusAndNotify(JsonNode jsonNode, String target) throws IOException {

    }

    @Override
    public void parseMultipleDefinitionAndNotify(JsonNode jsonNode, String target) throws IOException {

        AliasList aliasList = new AliasList();


        JsonNode aliasesNode = jsonNode.get(LeapResponseProcessorEnum.Aliases.toString());
        Iterator<JsonNode> aliasNode = aliasesNode.elements();

        // An empty Aliases array still posts an empty AliasList.
        while (aliasNode.hasNext()) {
            JsonNode node = aliasNode.next();
            AliasModel aliasModel = ParserObjectFactory.getJsonParser().parseJsonToText(node.toString(), AliasModel.class);
            aliasList.add(aliasModel);
        }
        EventBus.getDefault().postSticky(aliasList);
    }

    @Override
    public void parseMultipleStatusAndNotify(JsonNode jsonNode, String target) throws IOException {

    }
}
