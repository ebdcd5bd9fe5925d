/*
 * Opens a POST connection at construction and exposes its request body as an output stream. finish
 * writes the closing boundary, checks the status and reads the reply into one string. A second
 * finish would write to a closed stream.
 */
package com.ads.homeaffairstoday.utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a multipart/form-data POST to a URL; finish() ends the body and returns the server's
 * answer.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private final String charset;
    private HttpURLConnection httpConn;
    private OutputStream outputStream;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // The boundary is built from the clock, so each instance gets its own; a clock value of
        // 123 gives ===123===.
        boundary = "===" + System.currentTimeMillis() + "===";

        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // getOutputStream starts the connection, so network errors surface from the constructor.
        outputStream = httpConn.getOutputStream();
    }

    /**
     * Returns the body of a 200 answer; any other status throws IOException.
     */
    public String finish() throws IOException {
        // The closing delimiter is the boundary wrapped in two leading and two trailing hyphens.
        // Without it the server cannot tell where the body ends.
        outputStream.write(("--" + boundary + "--" + LINE_FEED).getBytes(charset));
        outputStream.close();

        int status = httpConn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            httpConn.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }

        StringBuilder response = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
        String line;
        // readLine drops line breaks, so a multi-line reply comes back joined into one line.
        while ((line = reader.readLine()) != null) {
            response.append(line);
        }
        reader.close();
        httpConn.disconnect();
        return response.toString();
    }
}
