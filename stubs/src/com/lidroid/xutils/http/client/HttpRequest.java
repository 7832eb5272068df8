/* Stand-in for xUtils 2's HttpRequest (not served here): only the method names are used. */
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }
}
