package com.dradalor.leaplib.requestcreator;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.dradalor.leaplib.constant.LeapConstant;
import com.dradalor.leaplib.leapenum.CommuniqueTypeEnum;
import com.dradalor.leaplib.leapmodel.LeapHeaderModel;
import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.sharedutils.parser.ParserFactory;

import java.io.IOException;

/**
 * Shared builders for the request creators. Every request gets a fresh header whose URL is the
 * given node type, and only create and update requests carry a body.
 */
public abstract class BaseRequestCreator extends LeapConstant {

    /**
     * Get read request base on node type.
     *
     * @param nodeType Node type (url path).
     * @return Leap request object.
     */
    public static LeapRequestResponseModel getBaseReadRequest(String nodeType) {

        return getRequest(CommuniqueTypeEnum.ReadRequest, nodeType);
    }

    /**
     * Get delete request base on node type
     * @param nodeType Node type (url path).
     * @return Delete request Leap request object.
     */
    public static LeapRequestResponseModel getBaseDeleteRequest(String nodeType) {
        return getRequest(CommuniqueTypeEnum.DeleteRequest, nodeType);
    }

    /**
     * Get create request base on node type.
     *
     * @param nodeType Node type (url path).
     * @param bodyElement Body element.
     * @param model This entity relates with url.
     * @return Leap request object.
     */
    protected static LeapRequestResponseModel getBaseCreateRequest(String nodeType, String bodyElement,
                                                                   Object model) throws IOException {

        return getRequest(CommuniqueTypeEnum.CreateRequest, nodeType, bodyElement, model);
    }

    /**
     * Get update request base on node type.
     *
     * @param nodeType Node type (url path).
     * @param bodyElement Body element.
     * @param model This entity relates with url.
     * @return Leap request object.
     */
    protected static LeapRequestResponseModel getBaseUpdateRequest(String nodeType, String bodyElement,
                                                                   Object model) throws IOException {

        return getRequest(CommuniqueTypeEnum.UpdateRequest, nodeType, bodyElement, model);
    }

    /**
     * Get subscribe request base on node type.
     *
     * @param nodeType Node type (url path).
     * @return Leap request object.
     */
    public static LeapRequestResponseModel getBaseSubscribeRequest(String nodeType) {
        // The subscribe request starts out as an ordinary header-only request; only the client tag
        // flag set below sets it apart from a read.
        final LeapRequestResponseModel subscribeRequest = getRequest(
                CommuniqueTypeEnum.SubscribeRequest, nodeType);
        // Omit the ClientTag field from the subscribe request.
        subscribeRequest.getHeader().setOmitClientTag(true);
        return subscribeRequest;
    }

    /**
     * Get request base on node type(url path).
     *
     * @param communiqueType Leap communique type.
     * @param nodeType Node type (url path).
     * @return Leap request object.
     */
    private static LeapRequestResponseModel getRequest(CommuniqueTypeEnum communiqueType, String nodeType) {
        // A new model and header are built on every call, so callers can change the result without
        // affecting other requests.
        final LeapRequestResponseModel request = new LeapRequestResponseModel();
        request.setCommuniqueType(communiqueType);

        final LeapHeaderModel header = new LeapHeaderModel();
        header.setUrl(nodeType);
        request.setHeader(header);

        return request;
    }

    /**
     * Get request base on node type(url path).
     *
     * @param communiqueType Leap communique type.
     * @param nodeType Node type (url path).
     * @param bodyElement Body element.
     * @param model This entity relates with url.
     * @return Leap request object.
     */
    private static LeapRequestResponseModel getRequest(CommuniqueTypeEnum communiqueType,
                                                       String nodeType,
                                                       String bodyElement,
                                                       Object model) throws IOException {
        // The body is a single-key object wrapping the model. For example, bodyElement "Area"
        // gives {"Area": {...model fields...}}.
        final LeapRequestResponseModel request = getRequest(communiqueType, nodeType);
        final ObjectNode rootNode = new ObjectMapper().createObjectNode();
        // The model goes through the shared JSON parser to a string and back to a tree, so the
        // parser's serialization settings apply to the body. Serialization failures surface as
        // IOException.
        rootNode.set(bodyElement, parse(parseToString(model), JsonNode.class));
        request.setBody(rootNode);

        return request;
    }

    /**
     * Parse json string to specific type of data.
     *
     * @param json This string will be parsed.
     * @param classzz Parse json string to this type of data.
     */
    private static JsonNode parse(String json, Class<?> classzz) throws IOException {

        // The cast assumes the parser returns a JsonNode when asked for that class, as the only
        // caller does.
        return (JsonNode) ParserFactory.getJsonParser().parse(json, classzz);
    }

    /**
     * Parse data model to json string.
     *
     * @param data This will be parse to json string.
     * @return Parse result.
     */
    private static String parseToString(Object data) throws IOException {

        return ParserFactory.getJsonParser().parseToString(data);
    }

}
