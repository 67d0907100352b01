package rds.library.shared.core.api.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the RDS API server, which can't be had here: an HTTP server on a free loopback
 * port answering from a JSON file of channels given at start. Each channel of the file has
 * appID, name, streamUrl and appPackage, and may have its songs in play order with the index
 * of the one on air ("songs", "current"). GET /channels lists the channels, each with songs
 * getting a currentUrl; GET /current/APPID gives that channel's previous, current and next songs.
 */
public class RDSApiStubServer {

    private final HttpServer server;
    private final JsonArray channels;
    private final String baseUrl;

    private RDSApiStubServer(Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            channels = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("channels");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        server.createContext("/channels", this::answerChannels);
        server.createContext("/current/", this::answerCurrent);
    }

    /** Starts a server answering from the given JSON file. */
    public static RDSApiStubServer start(Path dataFile) throws IOException {
        RDSApiStubServer stub = new RDSApiStubServer(dataFile);
        stub.server.start();
        return stub;
    }

    /** The address to give RDSApiClient.setNetworkChannelsUrl. */
    public String getNetworkChannelsUrl() {
        return baseUrl + "/channels";
    }

    public void stop() {
        server.stop(0);
    }

    private void answerChannels(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/channels")) {
            send(exchange, 404, null);
            return;
        }
        JsonArray items = new JsonArray();
        for (JsonElement element : channels) {
            JsonObject channel = element.getAsJsonObject().deepCopy();
            if (channel.has("songs")) {
                channel.addProperty("currentUrl", baseUrl + "/current/" + channel.get("appID").getAsString());
            }
            channel.remove("songs");
            channel.remove("current");
            items.add(channel);
        }
        JsonObject body = new JsonObject();
        body.add("items", items);
        send(exchange, 200, body);
    }

    private void answerCurrent(HttpExchange exchange) throws IOException {
        String appId = exchange.getRequestURI().getPath().substring("/current/".length());
        for (JsonElement element : channels) {
            JsonObject channel = element.getAsJsonObject();
            if (channel.has("songs") && channel.get("appID").getAsString().equals(appId)) {
                JsonArray songs = channel.getAsJsonArray("songs");
                int current = channel.get("current").getAsInt();
                JsonObject body = new JsonObject();
                body.add("previousSong", song(songs, current - 1));
                body.add("currentSong", song(songs, current));
                body.add("nextSong", song(songs, current + 1));
                send(exchange, 200, body);
                return;
            }
        }
        send(exchange, 404, null);
    }

    private static JsonElement song(JsonArray songs, int index) {
        return index >= 0 && index < songs.size() ? songs.get(index) : null;
    }

    private static void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
