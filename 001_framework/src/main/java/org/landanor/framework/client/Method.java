/*
 * HTTP verbs a ClientBuilder can send, each mapped in getRequest.
 */
package org.landanor.framework.client;

public enum Method {
    GET, POST
}
