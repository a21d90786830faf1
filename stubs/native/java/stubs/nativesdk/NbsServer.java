// Stand-in for the part of the maker's native SDK that asks the server for the NBS devices
// (network speakers and pagers) of a project, so that the alarm messages of those devices carry
// their names. It calls the same server the app's NBS screens call (the address kept by
// appSetServerAddress, stubs/server in the tests) over HTTPS with okhttp:
// POST {https url}/api/device-manager/v1/getDeviceList, as NbsNetworkManage.queryDeviceList does,
// with the session cookie of the signed-in account.
package stubs.nativesdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

final class NbsServer {

    /** Name of the session cookie getTokenNative gives the app for the server's url. */
    static final String SESSION_COOKIE = "VMS_SESSION";

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final int PAGE = 100;

    private NbsServer() {
    }

    /**
     * Id to name of the devices of one category ("networkSpeaker" or "pager") in a project. Throws
     * IOException when the server cannot be reached or refuses the request.
     */
    static Map<String, String> deviceNames(NativeSdk sdk, String projectId, String category) throws IOException {
        Map<String, String> names = new LinkedHashMap<>();
        SdkData.Server server = sdk.config.server;
        if (server.address == null || server.address.isEmpty()) throw new IOException("no server address");
        String url = "https://" + server.address + ":" + server.port + "/api/device-manager/v1/getDeviceList";
        OkHttpClient client = client(sdk.config.certVerify);
        int start = 0;
        while (true) {
            JsonObject filterAnd = new JsonObject();
            filterAnd.addProperty("projectId", projectId);
            filterAnd.addProperty("deviceCatagory", category);
            JsonObject body = new JsonObject();
            body.addProperty("start", start);
            body.addProperty("limit", PAGE);
            body.add("filterOr", new JsonObject());
            body.add("filterAnd", filterAnd);
            body.add("sort", new JsonArray());
            Request.Builder request = new Request.Builder().url(url).post(RequestBody.create(body.toString(), JSON));
            if (sdk.sessionToken != null) request.header("Cookie", SESSION_COOKIE + "=" + sdk.sessionToken);
            JsonArray list;
            try (Response response = client.newCall(request.build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("getDeviceList: HTTP " + response.code());
                }
                JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                JsonElement code = json.get("error_code");
                if (code == null || !"0".equals(code.getAsString())) {
                    throw new IOException("getDeviceList: error_code " + code);
                }
                JsonElement result = json.get("result");
                JsonElement l = result != null && result.isJsonObject() ? result.getAsJsonObject().get("list") : null;
                list = l != null && l.isJsonArray() ? l.getAsJsonArray() : new JsonArray();
            } catch (IllegalStateException | com.google.gson.JsonParseException e) {
                throw new IOException("getDeviceList: unreadable answer", e);
            }
            for (JsonElement e : list) {
                if (!e.isJsonObject()) continue;
                JsonObject d = e.getAsJsonObject();
                JsonElement id = d.get("devId");
                JsonElement name = d.get("deviceName");
                if (id != null && !id.isJsonNull()) {
                    String key = id.getAsJsonPrimitive().isNumber()
                            ? String.valueOf(id.getAsJsonPrimitive().getAsLong()) : id.getAsString();
                    names.put(key, name == null || name.isJsonNull() ? key : name.getAsString());
                }
            }
            if (list.size() < PAGE) return names;
            start += list.size();
        }
    }

    /** With certificate checks off (private cloud), any certificate of the server is taken. */
    private static OkHttpClient client(boolean verify) {
        OkHttpClient.Builder b = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);
        if (!verify) {
            try {
                X509TrustManager trustAll = new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                };
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(null, new TrustManager[]{trustAll}, new SecureRandom());
                b.sslSocketFactory(ssl.getSocketFactory(), trustAll).hostnameVerifier((host, session) -> true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return b.build();
    }
}
