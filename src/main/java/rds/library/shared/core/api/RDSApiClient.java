package rds.library.shared.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.solterix.rds.library.api.callback.RDSApiCallback;
import com.solterix.rds.library.api.callback.RDSApiNetworkChannelCurrentCallback;
import com.solterix.rds.library.api.callback.RDSApiNetworkChannelsCallback;
import com.solterix.rds.library.api.response.RDSApiNetworkChannelCurrentResponse;
import com.solterix.rds.library.api.response.RDSApiNetworkChannelsResponse;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the RDS API: makes its HTTP GET requests on a background thread, reads the JSON
 * bodies with Gson and answers the callbacks on the main thread.
 */
public class RDSApiClient {

    private static RDSApiClient instance;

    /** Address of the network channel list; a run sets it to the RDS API server it uses. */
    private static String networkChannelsUrl;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    /**
     * The one client of the process. It keeps no context, so callers may pass null.
     */
    public static synchronized RDSApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new RDSApiClient();
        }
        return instance;
    }

    public static void setNetworkChannelsUrl(String url) {
        networkChannelsUrl = url;
    }

    /**
     * Loads the network channel list; authToken, when not null, goes in the Authorization header.
     */
    public void getNetworkChannels(String authToken, RDSApiNetworkChannelsCallback callback) {
        get(networkChannelsUrl, authToken, RDSApiNetworkChannelsResponse.class, callback);
    }

    /**
     * Loads the previous, current and next songs from a channel's current URL.
     */
    public void getNetworkChannelCurrent(String currentUrl, String authToken,
                                         RDSApiNetworkChannelCurrentCallback callback) {
        get(currentUrl, authToken, RDSApiNetworkChannelCurrentResponse.class, callback);
    }

    private <T> void get(final String url, final String authToken, final Class<T> type,
                         final RDSApiCallback<T> callback) {
        executor.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                if (authToken != null) {
                    connection.setRequestProperty("Authorization", authToken);
                }
                final int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    final String msg = connection.getResponseMessage();
                    mainHandler.post(() -> callback.onUnauthorized(msg));
                } else if (code != HttpURLConnection.HTTP_OK) {
                    mainHandler.post(() -> callback.onFailure("HTTP " + code));
                } else {
                    final T body;
                    try (Reader reader = new InputStreamReader(connection.getInputStream(),
                            StandardCharsets.UTF_8)) {
                        body = gson.fromJson(reader, type);
                    }
                    mainHandler.post(() -> callback.onSuccess(body));
                }
            } catch (Exception e) {
                final String msg = String.valueOf(e.getMessage());
                mainHandler.post(() -> callback.onFailure(msg));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }
}
