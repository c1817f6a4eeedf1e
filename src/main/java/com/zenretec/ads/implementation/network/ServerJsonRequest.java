/*
 * Request that sends and asks for JSON by adding Content-type and Accept headers to the connection
 * the base class opens. The response bytes are decoded as UTF-8 and parsed into a JSON value, read
 * back through getJsonResponse.
 */
package com.zenretec.ads.implementation.network;

import com.zenretec.ads.json.JSON;
import com.zenretec.ads.json.JSONException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServerJsonRequest extends ServerRequest {

    private JSON jsonResponse;
    
    public ServerJsonRequest(PAAdServerAPIManager manager, String baseURL) {
        super(manager, baseURL);
    }
    
    @Override
    protected void onResponseReceived(byte[] responseData) throws Exception {
        parseJsonResponse(responseData);
    }
    
    @Override
    protected HttpURLConnection openConnection(URL url, String method, String userAgent, int timeout) throws IOException {

        // Headers are added on top of the connection the superclass set up, so method, user agent
        // and timeout still come from ServerRequest.
        HttpURLConnection connection = super.openConnection(url, method, userAgent, timeout);
        
        connection.setRequestProperty("Content-type", "application/json");
        connection.setRequestProperty("Accept","application/json");

        return connection;
    }
    
    /**
     * Null until a response has been parsed successfully.
     */
    public JSON getJsonResponse() {
        return jsonResponse;
    }

    private void parseJsonResponse(byte[] rawData)
            throws UnsupportedEncodingException, JSONException {

        // Bytes are always decoded as UTF-8, whatever charset the response declares. If JSON.parse
        // throws, the exception leaves onResponseReceived and jsonResponse keeps its previous
        // value.
        String jsonString = new String(rawData, "utf-8");
        
        jsonResponse = JSON.parse(jsonString);
    }
}
