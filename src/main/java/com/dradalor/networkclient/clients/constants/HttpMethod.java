/*
 * Lists the four request methods GET, POST, PUT and DELETE.
 */
package com.dradalor.networkclient.clients.constants;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
