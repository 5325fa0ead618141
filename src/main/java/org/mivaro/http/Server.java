package org.mivaro.http;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.table.pillarbiblefellowship.R;
import org.mivaro.api.DefaultTableApi;
import org.mivaro.auth.Authorization;
import org.mivaro.content.Oauth2Token;
import org.mivaro.exception.ForbiddenException;
import org.mivaro.exception.NoNetworkException;
import org.mivaro.exception.UnauthorizedException;
import org.mivaro.utils.BaseApplication;
import org.mivaro.utils.Logger;

/**
 * The purpose of this class is to expose easy access to the APIs
 */
public class Server {

    public static final String logTag = Server.class.getSimpleName();

    /**
     * Reads the whole stream into one string and always closes the stream. readLine drops line
     * terminators, so a multi-line body comes back joined without newlines. A read that fails
     * part way through a response body throws; an error message keeps what was read.
     */
    public static String readStream(InputStream in, boolean parseError) throws IOException {
        BufferedReader reader = null;
        StringBuilder responseInput = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                responseInput.append(line);
            }
        } catch (IOException e) {
            if (!parseError) {
                throw e;
            }
        } catch (Exception e) {
            // keep whatever was read so far
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // best effort, continue on
                }
            }
        }
        String responseString = responseInput.toString();
        if (parseError) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                JsonParser jp = mapper.getJsonFactory().createJsonParser(responseString);
                JsonNode tree = mapper.readTree(jp);
                // The body is replaced only when it parses as JSON with a meta.error field.
                // Otherwise the raw text is returned unchanged.
                if (tree != null && tree.has("meta") && tree.get("meta").has("error")) {
                    responseString = tree.get("meta").get("error").asText();
                }
            } catch (IOException e) {
                // ignore, just don't have a nice pretty message
            }

        }
        return responseString;
    }

    public static String getRedirectLocation(String url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        // With redirects off, the first response's Location header is returned, or null if that
        // response has none.
        urlConnection.setInstanceFollowRedirects( false );
        return urlConnection.getHeaderField( "Location" );
    }

    /**
     * Returns the HMAC-SHA256 of baseString as lowercase hex, 32 bytes giving 64 characters. Both
     * strings use the platform default charset, so the server must hash the same bytes.
     */
    private static String computeSignature(String baseString, String keyString) throws SignatureException {
        String secret;
        try {
            Key sk = new SecretKeySpec(keyString.getBytes(), "HmacSHA256");
            Mac mac = Mac.getInstance(sk.getAlgorithm());
            mac.init(sk);
            final byte[] hmac = mac.doFinal(baseString.getBytes());
            secret = toHex(hmac);
        } catch (NoSuchAlgorithmException e1) {
            throw new SignatureException("error building signature, no such algorithm in device HmacSHA256");
        } catch (InvalidKeyException e) {
            throw new SignatureException("error building signature, invalid key HmacSHA256");
        }
        return secret;
    }

    /**
     * This POST method is used when authentication is required.
     * The user's token must be valid for this to work.
     *
     * @param targetUrl    URL, including params, to POST to
     * @param postBody     the actual body of the POST
     * @param expectedCode the HTTP response expected for success
     * @return String body of the response
     * @throws java.io.IOException error communicating with server
     */
    public static String postWithAuth(URL targetUrl, String postBody, int expectedCode) throws IOException, ForbiddenException, UnauthorizedException {
        HttpURLConnection urlConnection = (HttpURLConnection) targetUrl.openConnection();
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);

        // If user is logged in, get their token
        String currentUserToken = Authorization.getInstance(BaseApplication.getAppContext()).getAccessToken();
        // The header is sent only for a non-empty token, so anonymous callers post without
        // Authorization.
        if (currentUserToken != null && !currentUserToken.isEmpty()) {
            urlConnection.setRequestProperty("Authorization", "Bearer " + currentUserToken);
        }

        OutputStream out = urlConnection.getOutputStream();
        out.write(postBody.getBytes());
        int code = urlConnection.getResponseCode();
        // Error bodies come from the error stream and are reduced to meta.error when present. A
        // 401 or 403 gets its own exception type; any other unexpected code becomes an
        // IOException.
        if (code == 401) { // 401 Unauthorized
            throw new UnauthorizedException(readStream(urlConnection.getErrorStream(), true));
        } else if (code == 403) { // 403 Forbidden
            throw new ForbiddenException(readStream(urlConnection.getErrorStream(), true));
        } else if (code != expectedCode) {        	
            throw new IOException(readStream(urlConnection.getErrorStream(), true));
        } else {
	        return readStream(urlConnection.getInputStream(), false);
        }
    }

    /**
     * This POST method signs the request with an HMAC-SHA256 signature
     * built from the API key, a timestamp and the body.
     *
     * @param targetUrl    URL, including params, to POST to
     * @param postBody     the actual body of the POST
     * @param apiKey       key sent in the Authorization header
     * @param secret       secret used to compute the signature
     * @return String body of the response
     * @throws java.io.IOException error communicating with server
     */
    public static String postSigned(URL targetUrl, String postBody, String apiKey, String secret)
            throws IOException {
        String hashedSignature;
        HttpURLConnection urlConnection = (HttpURLConnection) targetUrl.openConnection();
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoOutput(true);

        // The timestamp is in seconds: 1,234,567 ms becomes "1234".
        String timestamp = Long.toString(System.currentTimeMillis() / 1000L);

        // generate HMAC
        urlConnection.setRequestProperty("Accept", "*/*");
        urlConnection.setRequestProperty("Content-Type", "application/json");
        try {
            // The signed string is apiKey, timestamp and body concatenated with no separators. The
            // header carries Base64 of "apiKey:timestamp:hexSignature", from which the server can
            // rebuild the string.
            String signature = computeSignature(apiKey + timestamp + postBody, secret);
            // NO_WRAP keeps the Base64 on one line, because a line break would split the header
            // value.
            hashedSignature = Base64.encodeToString((apiKey + ":" + timestamp + ":" + signature).getBytes(), Base64.NO_WRAP);
            urlConnection.setRequestProperty("Authorization", "Basic " + hashedSignature);
        } catch (SignatureException e) {
            urlConnection.setRequestProperty("Authorization", "Basic ");
        }
        // The headers must be set before connect(). The body is written after the headers are
        // sent.
        urlConnection.connect();

        OutputStream out = urlConnection.getOutputStream();
        out.write(postBody.getBytes());
        int code = urlConnection.getResponseCode();
        if (code == 401) {
            // return error message if available
            return readStream(urlConnection.getErrorStream(), true);
        } else if (code == 403) {
            // return error message if available
            return readStream(urlConnection.getErrorStream(), true);
        } else if (code != 201) {
            // return error message if available
            return readStream(code >= 400 ? urlConnection.getErrorStream() : urlConnection.getInputStream(), true);
        } else {
            return readStream(urlConnection.getInputStream(), false);
        }
    }

    /**
     * Masking with 0xFF turns a signed byte into 0..255, so -1 becomes "ff" and not a negative
     * value. A single digit is padded, so 0x0A becomes "0a".
     */
    private static String toHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if(hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.getAppContext().getSystemService(BaseApplication.getAppContext().CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null with no active network, so it is checked before
        // isConnected() is called on a second lookup.
        boolean firstCall = connectivityManager.getActiveNetworkInfo() != null;
        return firstCall && connectivityManager.getActiveNetworkInfo().isConnected() ;

    }

    /**
     * Upload a bitmap as a PNG file in a multipart POST.
     *
     * @param uploadUrlPath       Path, relative to the API base URL, to upload to.
     * @param bitmap              image to upload
     * @return String body of the response
     */
    public final String uploadBitmap(String uploadUrlPath, Bitmap bitmap) throws IOException, UnauthorizedException {
        // Ensure we have network access.
        if (!isNetworkConnected()) {
            // Need to broadcast an intent for any listeners to the LocalBroadcastManager.
            LocalBroadcastManager.getInstance(BaseApplication.getAppContext())
                    .sendBroadcast(new Intent("org.mivaro.http.Server.CONNECTIVITY_LOST"));
            throw new NoNetworkException();
        }

        // Refreshes first, so the token read below is the current one.
        refreshAccessToken();

        // Build URL.
        String fullUploadUrl = DefaultTableApi.productionApiUrl.concat(uploadUrlPath);

        // Build multi part entity.
        MultipartEntityBuilder multipartBuilder = MultipartEntityBuilder.create();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // This gives a unique name such as "tableproject-android-<random UUID>.png".
        String filename = String.format("%s-%s%s",
                "tableproject-android",
                UUID.randomUUID().toString(),
                ".png"
        );
        ByteArrayBody byteBody = new ByteArrayBody(stream.toByteArray(), filename);
        multipartBuilder.addPart("file", byteBody);

        HttpEntity multipartEntity = multipartBuilder.build();
        multipartEntity.writeTo(new ByteArrayOutputStream());

        // Create a URL connection to the end point.
        URL upload_url = new URL(fullUploadUrl);
        HttpURLConnection conn = (HttpURLConnection) upload_url.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);
        conn.setUseCaches(false);
        conn.setRequestProperty("Connection", "Keep-Alive");

        // Add authorization if necessary.
        String authToken = Authorization.getInstance(BaseApplication.getAppContext()).getAccessToken();
        if (authToken != null && !authToken.isEmpty()) {
            conn.setRequestProperty("Authorization", "Bearer " + authToken);
        }

        //Add other data
        conn.addRequestProperty("Content-length", multipartEntity.getContentLength() + "");
        conn.addRequestProperty(multipartEntity.getContentType().getName(), multipartEntity.getContentType().getValue());

        OutputStream os = conn.getOutputStream();
        multipartEntity.writeTo(os);

        os.close();

        // Determine response.
        int code = conn.getResponseCode();
        // Only 401 has a special case here. Every other code reads the normal input stream.
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new UnauthorizedException(readStream(conn.getErrorStream(), true));
        } else {
            return readStream(conn.getInputStream(), false);
        }
    }

    public final String getWithParams(String urlPath, HashMap<String, String> params, int expectedCode) throws IOException, ForbiddenException, UnauthorizedException {
        // Ensure we have network access.
        if (!isNetworkConnected()) {
            // Need to broadcast an intent for any listeners to the LocalBroadcastManager.
            LocalBroadcastManager.getInstance(BaseApplication.getAppContext())
                    .sendBroadcast(new Intent("org.mivaro.http.Server.CONNECTIVITY_LOST"));
            throw new NoNetworkException();
        }


        refreshAccessToken();

        // Build URL.
        String urlString = DefaultTableApi.productionApiUrl.concat(urlPath);

        // Build URL parameter string.
        URL url = new URL(urlString);
        // Builds a form-encoded body such as "a=x+y&b=1" from {a:"x y", b:"1"}. Entries with null
        // values are skipped, and HashMap gives no fixed order.
        StringBuilder urlParameters = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) { // Only add parameters that we actually have!
                    urlParameters.append(param.getKey()).append("=")
                            .append(URLEncoder.encode(param.getValue(), "UTF-8")).append("&");
                }
            }
            // Drop the trailing separator, if any parameter was added.
            if (urlParameters.length() > 0) {
                urlParameters.deleteCharAt(urlParameters.length() - 1);
            }
        }

        // The parameters are sent as the body of an authenticated POST, not in the URL.
        return postWithAuth(url, urlParameters.toString(), expectedCode);
    }

    public final String getWithQueryItems(String urlPath, List<String> queries, boolean useCache, String authToken) throws IOException, ForbiddenException, UnauthorizedException {
        StringBuffer getUrl = new StringBuffer(
                DefaultTableApi.productionApiUrl + urlPath);
        // Query items are joined as given, so callers must supply "key=value" pairs already
        // encoded. For example, ["q=a b","page=2"] gives "...path?q=a+b&page=2". No "?" is added
        // for an empty list.
        if (queries != null) {
            if (queries.size() > 0) {
                getUrl.append("?");
            }
            String separator = "";
            for (String param : queries) {
                getUrl.append(separator).append(param);
                separator = "&";
            }
        }

        // Every space in the whole URL, including the path, becomes '+'.
        String getUrlString = getUrl.toString().replace(" ", "+");
        URL url = new URL(getUrlString);
        return fetch(url, HttpURLConnection.HTTP_OK, useCache, authToken);
    }

    public final String fetch(URL url, int expectedCode, boolean useCache, String authToken) throws IOException, ForbiddenException, UnauthorizedException {
        // First check to see if we can simply fetch from the cache.
        if (useCache) {
            SavedRequest request = BaseApplication.getSavedRequest(url);
            if (request != null && request.getResponse() != null) {
                Logger.getInstance().debug(logTag, "Using cached response for " + url);
                return request.getResponse();
            }
        }

        // Ensure we have network access.
        if (!isNetworkConnected()) {
            // Need to broadcast an intent for any listeners to the LocalBroadcastManager.
            LocalBroadcastManager.getInstance(BaseApplication.getAppContext())
                    .sendBroadcast(new Intent("org.mivaro.http.Server.CONNECTIVITY_LOST"));
            throw new NoNetworkException();
        }

        // A refresh happens only when no explicit token is given. The stored token is read after
        // the refresh, so it is the refreshed one.
        if (authToken == null || authToken.isEmpty()) {
            refreshAccessToken();
        }
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        if (authToken == null || authToken.isEmpty()) {
            // If user is logged in, get their token
            authToken = Authorization.getInstance(BaseApplication.getAppContext()).getAccessToken();
        }

        if (authToken != null && !authToken.isEmpty()) {
            urlConnection.addRequestProperty("Authorization", "Bearer " + authToken);
        }

        // getResponseCode sends the request, so the headers must be added above this point.
        int code = urlConnection.getResponseCode();
        if (code == 401) { // 401 Unauthorized
            throw new UnauthorizedException(readStream(urlConnection.getErrorStream(), true));
        } else if (code == 403) { // 403 Forbidden
            throw new ForbiddenException(readStream(urlConnection.getErrorStream(), true));
        } else if (code != expectedCode) {
            throw new IOException(readStream(urlConnection.getErrorStream(), true));
        }

        InputStream inputStream = urlConnection.getInputStream();

        try {
            String requestResponse = readStream(inputStream, false);
            // Only responses with the expected code are cached, because the other codes threw
            // above.
            if (useCache) {
                SavedRequest savedRequest = new SavedRequest(url, requestResponse);
                BaseApplication.saveRequest(savedRequest);
            }

            return requestResponse;
        } catch (OutOfMemoryError e) {
            throw new IOException(BaseApplication.getAppContext().getString(R.string.error_communciating_with_server));
        }
    }

    public final String getWithParamMap(URL url, Map<String, String> params, int expectedCode, boolean useCache) throws IOException, ForbiddenException, UnauthorizedException {
        if (params != null && params.size() > 0) {
            StringBuilder urlBuilder = new StringBuilder(url.toString());
            urlBuilder.append("?");
            String separator = "";
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Values are URL-encoded but keys are appended as given.
                urlBuilder.append(separator).append(param.getKey()).append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
                separator = "&";
            }
            try {
                // If the built URL is malformed, the request goes to the original URL without the
                // parameters.
                url = new URL(urlBuilder.toString());
            } catch (MalformedURLException e) {
                // keep the original URL
            }
        }
        return fetch(url, expectedCode, useCache, null);
    }

    /**
     * Synchronized so that concurrent callers wait for one refresh. Later callers then see a token
     * that is no longer expired and skip the request. Failures are only logged, and the caller
     * continues with the stored token.
     */
    public final synchronized void refreshAccessToken() {
        // We do this to refresh the access token if necessary. Since these are synchronous calls,
        // we can count on the fact that we'll finish with a proper AuthToken before continuing.
        Authorization authorization = Authorization.getInstance(BaseApplication.getAppContext());
        // A refresh needs both an expired token and a stored refresh token. Without a refresh
        // token, nothing is sent.
        if (authorization.isTokenExpired() && authorization.getRefreshToken() != null) {
            try {
                String urlString = DefaultTableApi.productionApiUrl.concat("/token");
                URL url = new URL(urlString);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                String urlParameters = "grant_type=refresh_token&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&refresh_token="
                        + authorization.getRefreshToken();

                OutputStream out = urlConnection.getOutputStream();
                out.write(urlParameters.getBytes());

                int code = urlConnection.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    String jsonResponse = readStream(urlConnection.getInputStream(), false);
                    // The new token is saved only on HTTP 200. Other codes leave the stored token
                    // unchanged.
                    Oauth2Token accessTokenObj = new ObjectMapper().readValue(jsonResponse, Oauth2Token.class);
                    authorization.saveAccessToken(accessTokenObj);
                } else {
                    Logger.getInstance().logError(logTag, "Unexpected response from refresh token request! " + code);
                }
            } catch (IOException e) {
                Logger.getInstance().logException(logTag, "Error attempting to refresh access token", e);
            }
        }
    }

    public final void deleteResource(String resourcePath, int expectedCode, String autToken, boolean useApi) throws IOException, ForbiddenException, UnauthorizedException {
        // Ensure we have network access.
        if (!isNetworkConnected()) {
            // Need to broadcast an intent for any listeners to the LocalBroadcastManager.
            LocalBroadcastManager.getInstance(BaseApplication.getAppContext())
                    .sendBroadcast(new Intent("org.mivaro.http.Server.CONNECTIVITY_LOST"));
            throw new NoNetworkException();
        }

        if (autToken == null || autToken.isEmpty()) {
            refreshAccessToken();
        }

        URL url;
        // With useApi false, resourcePath must be a full absolute URL. Otherwise it is appended to
        // the API base URL.
        if (useApi) {
            String urlString = DefaultTableApi.productionApiUrl + resourcePath;
            url = new URL(urlString);
        } else {
            url = new URL(resourcePath);
        }

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("DELETE");

        if (autToken == null || autToken.isEmpty()) {
            // If user is logged in, get their token
            autToken = Authorization.getInstance(BaseApplication.getAppContext()).getAccessToken();
        }

        if (autToken != null && !autToken.isEmpty()) {
            urlConnection.setRequestProperty("Authorization", "Bearer " + autToken);
        }

        // On success the response body is never read, and nothing is returned.
        int code = urlConnection.getResponseCode();
        if (code == 401) { // 401 Unauthorized
            throw new UnauthorizedException(readStream(urlConnection.getErrorStream(), true));
        } else if (code == 403) { // 403 Forbidden
            throw new ForbiddenException(readStream(urlConnection.getErrorStream(), true));
        } else if (code != expectedCode) {
            throw new IOException(readStream(urlConnection.getErrorStream(), true));
        }
    }
}
