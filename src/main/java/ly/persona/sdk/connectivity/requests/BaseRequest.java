/*
 * Builds the address of a GET request to the offers server. The base URL is kept at construction,
 * and getUrl appends the map given to setUrlParamsMap as an encoded query, so setUrlParamsMap must
 * be called before getUrl is read.
 */
package ly.persona.sdk.connectivity.requests;

import android.net.Uri;

import java.util.Map;

/**
 * A request to the offers server. Only GET is used, so the request is all in its URL.
 */
public class BaseRequest {
    private final String url;
    private Map<String, String> urlParamsMap;

    /**
     * @param url address without a query
     * @param body body of the request; a GET sends none
     * @param requestType HTTP method of the request
     */
    public BaseRequest(String url, String body, RequestType requestType) {
        this.url = url;
    }

    public void setUrlParamsMap(Map<String, String> urlParamsMap) {
        this.urlParamsMap = urlParamsMap;
    }

    /**
     * Gives the url with each entry of the params map as an encoded query parameter. A null value
     * is sent empty.
     */
    public String getUrl() {
        StringBuilder builder = new StringBuilder(url);
        // The first pair gets '?' and each later pair '&', in the map's iteration order; for
        // example {a=1, b=null} gives url?a=1&b= .
        char separator = '?';
        for (Map.Entry<String, String> param : urlParamsMap.entrySet()) {
            String value = param.getValue() == null ? "" : param.getValue();
            builder.append(separator).append(Uri.encode(param.getKey())).append('=').append(Uri.encode(value));
            separator = '&';
        }
        return builder.toString();
    }
}
