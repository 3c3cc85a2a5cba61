/*
 * Lists the HTTP methods a BaseRequest can name; GET is the only one.
 */
package ly.persona.sdk.connectivity.requests;

public enum RequestType {
    GET
}
