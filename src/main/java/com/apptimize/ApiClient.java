/*
 * Sends HTTP requests for the SDK and hands each outcome to a typed callback. Each public fetch or
 * submit method wraps its arguments in a request object built around this client and passes it to
 * executeRequest. That method opens the connection through openConnection, sets the shared headers
 * and writes any body. It then calls onNotModified, onSuccess or onFailure according to the
 * outcome, disconnects, and logs the elapsed time. Every public request method and executeRequest
 * synchronize on the client, so only one request per instance runs at a time, with network I/O
 * done while the lock is held.
 */
package com.apptimize;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    static final String TAG = ApiClient.class.getSimpleName();
    
    final Settings settings;
    final Random random;
    private final AppInfo appInfo;
    final String appKey;
    private final LifecycleController environment;
    private final NetworkMonitor networkMonitor;
    /** Header names, values and log messages, decoded once when the class loads. */
    private static final String[] STRINGS = decodeAll(new String[] {
        "", "", "", "", "", "",
        "", "", "", "", "", "",
        "", "", "", "", "", "",
        "", "", "", "", "", "",
        "", "", "", "", "", "",
        "", "", "", "", "", ""
    });
    
    public ApiClient(Settings settings, Random random, AppInfo appInfo, String appKey, LifecycleController environment, NetworkMonitor networkMonitor)
    {
        this.settings = settings;
        this.random = random;
        this.appInfo = appInfo;
        this.appKey = appKey;
        this.environment = environment;
        this.networkMonitor = networkMonitor;
    }
    
    /**
     * Reads the whole stream into memory, decodes it with the charset named by STRINGS[9] and
     * parses it as a JSON object. Malformed JSON is logged and yields null. An I/O or charset
     * failure is rethrown unchecked instead.
     */
    JSONObject parseJson(InputStream stream)
    {
        try
        {
            return new JSONObject(new String(HashUtil.readBytes(stream), STRINGS[9]));
        }
        catch (JSONException e)
        {
            Logger.logException(TAG, STRINGS[10], e);
            return null;
        }
        catch (IOException e)
        {
            throw sneakyThrow(e);
        }
    }
    
    /** Sets per-request headers with auth info **/
    private void setHeaders(HttpURLConnection connection, String accessToken)
    {
        // The user agent joins the app identifier and a constant from ApptimizeUtils, separated by
        // fixed strings from the table.
        String userAgent = STRINGS[2] +
            appInfo.identifier +
            STRINGS[8] +
            ApptimizeUtils.getConstantString();

        connection.setRequestProperty(STRINGS[5], userAgent);
        connection.setRequestProperty(STRINGS[1], appKey);
        connection.setRequestProperty(STRINGS[7], STRINGS[3]);
        connection.setRequestProperty(STRINGS[0], STRINGS[4]);
        // The access-token header is added only when a token exists, so requests without a token
        // carry every other header except this one.
        if (accessToken != null) {
            connection.setRequestProperty(STRINGS[6], accessToken);
        }
    }
    
    
    /**
     * Shared by every instance and writable from anywhere. executeRequest reads it once on entry,
     * so a change made mid-request does not affect that request.
     */
    public static boolean flowFlag;
    private synchronized <T> void executeRequest(ServerRequest<T> request, RequestCallback<T> callback) {
        boolean fallThrough = flowFlag;
        // A disabled monitor ends the call with onSkipped before any connection or timing log.
        if (this.networkMonitor.isDisabled()) {
           callback.onSkipped();
           return;
        }

        long startTime = this.environment.clock().now();
        
        Logger.logInfo(TAG, STRINGS[19] + request.name +
                               STRINGS[23] + request.url);
        
        HttpURLConnection connection = null;
        // string indices of the timing message, by how the request ended
        int[] timingParts = { 35, 11, 29 };
        
        try {
            connection = this.openConnection(new URL(request.url));
            setHeaders(connection, request.accessToken);
            // The default method is replaced below when a body is present.
            connection.setRequestMethod(STRINGS[25]);

            if (request.body != null) {
                // setDoOutput must be enabled before getOutputStream is called. Closing the stream
                // before getResponseCode sends the whole body first.
                connection.setDoOutput(true);
                connection.setRequestMethod(STRINGS[16]);
                connection.setRequestProperty(STRINGS[13], STRINGS[30]);

                DataOutputStream outputStream = new DataOutputStream(
                        connection.getOutputStream());
                
                byte[] body = HashUtil.toBytes(request.body);
                // An empty body is reported as an error but is still written.
                if (body.length == 0) {
                    this.environment.errorReporter().report(ErrorCode.EMPTY_REQUEST_BODY);
                }
                outputStream.write(body);
                outputStream.flush();
                outputStream.close();
            }
            int responseCode = connection.getResponseCode();
            boolean handled = false;
            
            if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
            	Logger.logDebug(TAG, STRINGS[33] + request.name);
                callback.onNotModified();
                // While fallThrough is false, a handled response stops the later branches. When it
                // is true, handled stays false and the following status checks still run.
                handled = !fallThrough;
            }
            if (!handled && responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = new BufferedInputStream(
                        connection.getInputStream());
                callback.onSuccess(request.parseResponse(inputStream),connection);
                handled = !fallThrough;
            }
            if (!handled) {
            	Logger.logWarning(TAG, STRINGS[31] + request.name +
            	        STRINGS[34] + responseCode);
                callback.onFailure(connection);
            }
            timingParts = new int[] { 32, 14, 26 };
        } catch (MalformedURLException e) {
        	Logger.logError(TAG, STRINGS[28] + request.name + 
        	        STRINGS[15], e );
            callback.onFailure(connection);
            timingParts = new int[] { 17, 18, 27 };
        } catch (IOException e) {
        	Logger.logError(TAG, STRINGS[20] + 
        	        request.name + STRINGS[22], e);
            callback.onFailure(connection);
            timingParts = new int[] { 24, 21, 12 };
        } finally {
            // Disconnecting here releases the connection on success and on both caught failures.
            // The log that follows uses whichever timingParts the path left behind.
            if (connection != null) {
                connection.disconnect();
            }
            
        	Logger.log(STRINGS[timingParts[0]] + this.environment.clock().elapsedSince(startTime) + 
        	                               STRINGS[timingParts[1]] + request.name + 
        	                               STRINGS[timingParts[2]] + request.url);
        }
    }
    
    /**
     * Single site for all opening of normal http connections.
     */
    public HttpURLConnection openConnection(URL url)
    {
        try {
            // The thread is tagged before the connection opens, so its traffic is attributed to
            // it. The cast requires an HTTP or HTTPS URL and throws ClassCastException for any
            // other scheme.
            AndroidUtils.tagThreadForTraffic();
            return (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }
    
    public synchronized HttpURLConnection requestSync(String sdkKey, String userId) {
    	// AtomicReference starts as null, so this method returns null unless the ResponseHolder
    	// callback stores a connection.
    	final AtomicReference<HttpURLConnection> syncConnection = new AtomicReference<HttpURLConnection>();
    	
        executeRequest(new ConfigRequest(this, sdkKey, userId), new ResponseHolder(this, syncConnection));
        
        return syncConnection.get();
    }
    
    public synchronized void fetchConfig(String sdkKey, String userId, RequestCallback<JSONObject> callback) {
        executeRequest(new ConfigRequest(this, sdkKey, userId), callback);
    }
    
    public synchronized void fetchKeys(String sdkKey, RequestCallback<Set<String>> callback) {
        executeRequest(new KeysRequest(this, sdkKey), callback);
    }
    
    public synchronized void fetchSettings(String sdkKey, String appVersion, RequestCallback<JSONObject> callback) {
        executeRequest(new SettingsRequest(this, sdkKey, appVersion), callback);    
    }
    
    public synchronized void submitEvents(String sdkKey, String events, RequestCallback<JSONObject> callback) {
        executeRequest(new EventsRequest(this, sdkKey, events), callback);        
    }
    
    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so the checked exception passes the
        // compiler undeclared. The method never returns, and its return type only lets callers
        // write throw sneakyThrow(e).
        throw (T) thrown;
    }
    
    private static String[] decodeAll(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            decoded[n] = decode(encoded[n]);
        }
        return decoded;
    }
    
    /** Decodes a string by XOR with a repeating five-value mask. */
    private static String decode(String encoded) {
        // Each character is XORed with a mask chosen by its position modulo 5, so index 6 uses the
        // mask for case 1. Applying the same masks again restores the input. The result is
        // interned, so equal strings share one instance.
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int mask;
            switch (n % 5) {
                case 0:
                    mask = 75;
                    break;
                case 1:
                    mask = 65;
                    break;
                case 2:
                    mask = 37;
                    break;
                case 3:
                    mask = 92;
                    break;
                default:
                    mask = 65;
                    break;
            }
            chars[n] = (char) (chars[n] ^ mask);
        }
        return new String(chars).intern();
    }
    
}
