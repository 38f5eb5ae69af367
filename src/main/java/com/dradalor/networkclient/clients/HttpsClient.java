/*
 * Sends HTTPS requests through HttpsURLConnection, opening a fresh connection for every attempt
 * rather than holding one open. initConnection only stores the ConnectionParams, and sendRequest
 * later reads the URL and timeout from them, so initConnection must run before any send. Each send
 * writes at most one kind of body (multipart, message or query), reads the reply into an
 * HttpResponse kept for getResponse, and retries only when a socket timeout occurs. The connection
 * is closed at the end of every attempt, which is why disconnect has nothing to do.
 */
package com.dradalor.networkclient.clients;

import com.dradalor.logginglib.LutLog;
import com.dradalor.networkclient.clients.connectionparams.ConnectionParams;
import com.dradalor.networkclient.clients.constants.HttpMethod;
import com.dradalor.networkclient.clients.constants.StatusCode;
import com.dradalor.networkclient.clients.requestparams.HttpRequestParams;
import com.dradalor.networkclient.clients.requestparams.MultiPartMessage;
import com.dradalor.networkclient.clients.requestparams.RequestParams;
import com.dradalor.networkclient.clients.response.ClientResponse;
import com.dradalor.networkclient.clients.response.HttpResponse;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

/**
 * HttpsClient implements AbstractBaseClient for HTTPS communications.
 */
class HttpsClient implements AbstractBaseClient {
    /** The scheme prefixed to the url */
    private static final String SCHEME = "https://";

    /** The read timeout used for multipart requests */
    private static final int DEFAULT_MULTIPART_READ_TIME_OUT = 120 * 1000;

    /**
     * Upper bound on each chunk copied from an uploaded file: 1024 * 1024 = 1,048,576 bytes.
     */
    private static final int MAX_BUFFER_SIZE = 1024 * 1024;

    /** The current response */
    private HttpResponse mResponse;

    /** The current connection params */
    private ConnectionParams mConnectionParams = null;

    /** The Logger tag */
    private final String LOGGER_TAG = HttpsClient.class.getSimpleName();


    /** @inheritDoc */
    @Override
    public synchronized void initConnection(ConnectionParams connectionParams) throws ConnectionException, Exception {
        // No socket is opened here; the stored params are read on every sendRequest for the URL
        // and the timeouts.
        mConnectionParams = connectionParams;
        LutLog.i(LOGGER_TAG, "Client initialized");
    }

    /** @inheritDoc */
    @Override
    public synchronized void disconnect() {
        //stand alone socket is disconnected soon after the request is sent
    }

    /** @inheritDoc */
    @Override
    public synchronized boolean isConnected() {
        // There is no lasting connection to report on, so any caller that delegates isConnected
        // here, such as FastestClient, receives this exception.
        throw new UnsupportedOperationException(
                "Client is connected before sending the request and disconnected soon after that, there is no active connection.");
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean sendRequest(RequestParams requestParams) throws IOException {
        // Uses DEFAULT_MAX_TRY_COUNT (3), so a request is attempted up to three times when it
        // times out.
        return sendRequest(requestParams, DEFAULT_MAX_TRY_COUNT);
    }

    /**
     * Sends a HTTPS request
     *
     * @param requestParams The HTTPS request parameter
     * @param maxAttempt    The maximum number of attempts that are allowed when the request times out
     * @throws IOException if the request fails or all attempts timed out
     */
    @Override
    public synchronized boolean sendRequest(RequestParams requestParams, int maxAttempt) throws IOException {
        String urlString = mConnectionParams.getUrl();

        if (!urlString.startsWith(SCHEME)) {
            urlString = SCHEME + urlString;
        }

        Map<String, String> headers = null;
        String query = null;
        HttpMethod httpMethod = null;
        String message = null;
        MultiPartMessage multipartMessage = null;

        // A null or non-HTTP RequestParams leaves every field null, so the request goes out with
        // the connection's default method, no extra headers and no body.
        if ((requestParams != null) && (requestParams instanceof HttpRequestParams)) {
            HttpRequestParams httpRequestParams = (HttpRequestParams) requestParams;

            // The URL query is appended with no separator, so it must carry its own leading "?".
            if ((httpRequestParams.getUrlQuery() != null) && !httpRequestParams.getUrlQuery().isEmpty()) {
                urlString += httpRequestParams.getUrlQuery();
            }

            headers = httpRequestParams.getHeader();
            httpMethod = httpRequestParams.getHttpMethod();
            multipartMessage = httpRequestParams.getMultiPartMessage();
            message = httpRequestParams.getMessage();
            query = httpRequestParams.getQuery();
        }

        InputStream inputStream = null;
        HttpsURLConnection urlConnection = null;

        // The loop ends when a response is read (maxAttempt set to 0) or when a timeout is
        // rethrown; any other IOException leaves at once, after the finally block cleans up.
        while (maxAttempt > 0) {
            try {
                URL url = new URL(urlString);
                urlConnection = (HttpsURLConnection) url.openConnection();
                LutLog.i(LOGGER_TAG, "Connection created");
                if (headers != null) {
                    Set<String> keys = headers.keySet();
                    for (String key : keys) {
                        urlConnection.setRequestProperty(key, headers.get(key));
                    }
                }

                if (httpMethod != null) {
                    urlConnection.setRequestMethod(httpMethod.name());
                }

                // Connect and read share one timeout; the multipart path later replaces the read
                // timeout.
                urlConnection.setConnectTimeout(mConnectionParams.getTimeout());
                urlConnection.setReadTimeout(mConnectionParams.getTimeout());

                // Only one body is written: multipart takes precedence over message, and message
                // over query; the query is sent as the body, not in the URL.
                if (multipartMessage != null) {
                    sendRequest(urlConnection, multipartMessage);
                } else if ((message != null) && !message.isEmpty()) {
                    sendRequest(urlConnection, message);
                } else if ((query != null) && !query.isEmpty()) {
                    sendRequest(urlConnection, query);
                }

                int responseCode;
                try {
                    // Reading the response code is tried a second time after an IOException; if
                    // that also fails, the exception is handled by the outer catch or propagates.
                    responseCode = urlConnection.getResponseCode();
                } catch (IOException e) {
                    // read the response code once more after an error
                    LutLog.e(LOGGER_TAG, "error handling response code", e);
                    responseCode = urlConnection.getResponseCode();
                }

                LutLog.i(LOGGER_TAG, "Response received, responseCode: " + responseCode);

                // Any response code ends retrying, so HTTP error statuses are never retried, only
                // timeouts.
                maxAttempt = 0;

                mResponse = new HttpResponse();
                mResponse.setResponseCode(responseCode);

                // Codes at or above BadRequest's value are read from the error stream; when that
                // stream is null an empty stream stands in, giving an empty response body.
                if (responseCode >= StatusCode.BadRequest.getValue()) {
                    InputStream errorStream = urlConnection.getErrorStream();
                    inputStream = new BufferedInputStream(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]));
                } else {
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                }

                mResponse.setResponse(readStream(inputStream));
                mResponse.setHeaderFields(urlConnection.getHeaderFields());
            } catch (SocketTimeoutException e) {
                LutLog.i(LOGGER_TAG, "Request timeout", e);
                // Trace with maxAttempt 3: the first timeout leaves 2, the second leaves 1, and
                // the third is rethrown, giving three tries in total.
                if (maxAttempt <= 1) {
                    LutLog.i(LOGGER_TAG, "All retry attempt failed, not going to try");
                    throw e;
                }
                maxAttempt--;
                LutLog.i(LOGGER_TAG, "Retrying request, triesLeft: " + maxAttempt);
            } finally {
                // The stream and the connection are released after every attempt, whether it
                // succeeded or timed out.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // ignored
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                    LutLog.i(LOGGER_TAG, "Client disconnected");
                }
            }
        }
        // True is returned whenever no exception escapes, including for 4xx and 5xx replies, so
        // callers must check the code through getResponse.
        return true;
    }

    @Override
    public ClientType getType() {
        return ClientType.HTTPS;
    }

    @Override
    public synchronized ClientResponse getResponse() throws IOException {
        // mResponse holds the most recent response read; a later send that times out before
        // reading a code leaves the earlier response in place.
        if (mResponse != null) {
            return mResponse;
        } else {
            throw new IOException("HTTPS response not yet received.");
        }
    }

    /** Sends a HTTPS request for multipart message */
    private synchronized void sendRequest(HttpsURLConnection urlConnection, MultiPartMessage multipartMessage) throws IOException {

        LutLog.i(LOGGER_TAG, "Sending request with MultiPartMessage");

        // Multipart uploads use the boundary from the message in Content-Type, and a fixed 120 *
        // 1000 = 120,000 ms read timeout replaces the configured one.
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("Connection", "Keep-Alive");
        urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + multipartMessage.boundary());
        urlConnection.setReadTimeout(DEFAULT_MULTIPART_READ_TIME_OUT);

        OutputStream outputStream = null;
        FileInputStream fileInputStream = null;
        try {
            outputStream = urlConnection.getOutputStream();

            for (MultiPartMessage.Part part : multipartMessage.parts()) {
                // Each part opens with DASHDASH, the boundary and CRLF before its own headers.
                outputStream.write(MultiPartMessage.DASHDASH);
                outputStream.write(multipartMessage.boundary().getBytes());
                outputStream.write(MultiPartMessage.CRLF);

                if (part.hasFile()) {
                    final File fileToUpload = new File(part.filePath());
                    fileInputStream = new FileInputStream(fileToUpload);

                    // Construct part header
                    final String partHeader = "Content-Disposition: form-data; name=\"" + part.partname() + "\";filename" +
                            "=\"" + part.filename() + "\"";
                    outputStream.write(partHeader.getBytes());
                    outputStream.write(MultiPartMessage.CRLF);

                    if (part.getFileMimeType() != null) {
                        // Construct part content type
                        final String partContentType = "Content-Type: " + part.getFileMimeType() + "; charset=UTF-8";
                        outputStream.write(partContentType.getBytes());
                        outputStream.write(MultiPartMessage.CRLF);
                    }

                    outputStream.write(MultiPartMessage.CRLF);

                    // Get sample size
                    int available = Math.min(fileInputStream.available(), MAX_BUFFER_SIZE);
                    // The buffer is sized from available(), capped at MAX_BUFFER_SIZE, so a
                    // 5,000-byte file gets a 5,000-byte buffer, and an empty file gets a
                    // zero-length buffer and writes no content.
                    byte[] byteBuffer = new byte[available];

                    // Read the file content from InputStream to Output stream
                    int bytesRead = fileInputStream.read(byteBuffer, 0, available);
                    // Copying stops when read returns 0 or -1; once available() reaches 0 the read
                    // length is 0, so read returns 0. Trace for a 3 MB file: three 1,048,576-byte
                    // chunks are written, then available() is 0 and the loop ends.
                    while (bytesRead > 0) {
                        outputStream.write(byteBuffer, 0, bytesRead);
                        available = Math.min(fileInputStream.available(), MAX_BUFFER_SIZE);
                        bytesRead = fileInputStream.read(byteBuffer, 0, available);
                    }
                    outputStream.write(MultiPartMessage.CRLF);
                } else {
                    // Generate multipart string body
                    final String bodyString = "Content-Disposition: form-data; name=\"" + part.partname() + "\"" + new String(MultiPartMessage.CRLF);
                    // A text part is written as its Content-Disposition line, a blank line, the
                    // body and a closing CRLF.
                    outputStream.write(bodyString.getBytes());
                    outputStream.write(MultiPartMessage.CRLF);
                    outputStream.write(part.body().getBytes());
                    outputStream.write(MultiPartMessage.CRLF);
                }
            }

            // The closing delimiter is CRLF, DASHDASH, boundary, DASHDASH, CRLF, which marks the
            // end of the multipart body.
            outputStream.write(MultiPartMessage.CRLF);
            outputStream.write(MultiPartMessage.DASHDASH);
            outputStream.write(multipartMessage.boundary().getBytes());
            outputStream.write(MultiPartMessage.DASHDASH);
            outputStream.write(MultiPartMessage.CRLF);
        } finally {
            if (outputStream != null) {
                try {
                    // Errors while flushing or closing are swallowed; write errors from the try
                    // block still propagate.
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    // ignored
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        LutLog.i(LOGGER_TAG, "Request sent with MultiPartMessage");
    }

    /** Sends a HTTPS request */
    private synchronized void sendRequest(HttpsURLConnection urlConnection, String message) throws IOException {
        LutLog.i(LOGGER_TAG, "Sending request with bodyOrQuery");

        urlConnection.setDoOutput(true);

        // Fixed-length streaming uses the byte count from the platform default charset, not the
        // character count, so the declared length matches what is actually written.
        byte[] messageBytes = message.getBytes();
        urlConnection.setFixedLengthStreamingMode(messageBytes.length);
        OutputStream outputStream = null;
        try {
            outputStream = urlConnection.getOutputStream();
            outputStream.write(messageBytes);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        LutLog.i(LOGGER_TAG, "Request sent with bodyOrQuery");
    }

    private String readStream(InputStream in) throws IOException {
        // Reads with the platform default charset until end of stream; the reader is closed even
        // when reading fails.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder stringBuilder = new StringBuilder();

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // Every line is followed by '\r' in place of its original ending, so "a\nb"
                // becomes "a\rb\r".
                stringBuilder.append(line).append('\r');
            }
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                // ignored
            }
        }
        return stringBuilder.toString();
    }
}
