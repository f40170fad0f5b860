package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

/** The server stand-in alone, over HTTPS: the rules the app's list, post and sign-in code rest on. */
public class StubServerTest {
    private static String base;

    @BeforeClass
    public static void start() {
        base = "https://" + StubServer.host();
    }

    @Test
    public void listsLookAheadOneItemAndKeepTheirSnapshot() throws Exception {
        String t = "2099-01-01T00:00:00.000Z";
        JsonObject first = json(call("GET", "/posts/v1?filter=latest&page=1&count=10&t=" + t, "", null));
        int total = first.get("totalCount").getAsInt();
        assertTrue(total > 11);
        assertEquals(11, first.getAsJsonArray("posts").size());
        JsonObject second = json(call("GET", "/posts/v1?filter=latest&page=2&count=10&t=" + t, "", null));
        assertEquals(Math.min(11, total - 10), second.getAsJsonArray("posts").size());
        assertEquals(first.getAsJsonArray("posts").get(10), second.getAsJsonArray("posts").get(0));
        JsonObject past = json(call("GET", "/posts/v1?filter=latest&page=1&count=10&t=2000-01-01T00:00:00.000Z", "", null));
        assertEquals(0, past.getAsJsonArray("posts").size());
    }

    @Test
    public void readsTreatAnEmptyBearerAsAnonymousAndRefuseUnknownTokens() throws Exception {
        assertEquals(200, call("GET", "/posts/v1?filter=latest&page=1", "", null).getResponseCode());
        assertEquals(200, call("GET", "/posts/v1?filter=latest&page=1", null, null).getResponseCode());
        assertEquals(401, call("GET", "/posts/v1?filter=latest&page=1", "not-a-token", null).getResponseCode());
        assertEquals(401, call("POST", "/posts/v1/p1/likes", "", "like=1").getResponseCode());
    }

    @Test
    public void signInWithPkceGivesAnIdTokenForTheClientAndNonce() throws Exception {
        String verifier = "verifier-0123456789-0123456789-0123456789-0123456789";
        String challenge = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        String query = "response_type=code&client_id=YOUR_CLIENT_ID&redirect_uri=" + enc("com.elmevik.authentication://login")
                + "&scope=profile&state=s1&nonce=n1&code_challenge=" + challenge + "&code_challenge_method=S256";
        HttpURLConnection signIn = call("POST", "/oauth2/v1/auth", null, query + "&email=" + enc("mina@example.com") + "&password=password1");
        assertEquals(302, signIn.getResponseCode());
        String location = signIn.getHeaderField("Location");
        assertTrue(location, location.startsWith("com.elmevik.authentication://login?code=") && location.contains("&state=s1"));
        String code = location.replaceFirst(".*[?&]code=([^&]+).*", "$1");
        String exchange = "grant_type=authorization_code&client_id=YOUR_CLIENT_ID&redirect_uri=" + enc("com.elmevik.authentication://login") + "&code=" + code;
        assertEquals(400, call("POST", "/oauth2/v1/token", null, exchange + "&code_verifier=wrong").getResponseCode());

        signIn = call("POST", "/oauth2/v1/auth", null, query + "&email=" + enc("mina@example.com") + "&password=password1");
        code = signIn.getHeaderField("Location").replaceFirst(".*[?&]code=([^&]+).*", "$1");
        exchange = exchange.replaceFirst("code=[^&]+$", "code=" + code);
        JsonObject token = json(call("POST", "/oauth2/v1/token", null, exchange + "&code_verifier=" + verifier));
        assertEquals("Bearer", token.get("token_type").getAsString());
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder()
                .decode(token.get("id_token").getAsString().split("\\.")[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("YOUR_CLIENT_ID", claims.getAsJsonArray("aud").get(0).getAsString());
        assertEquals("n1", claims.get("nonce").getAsString());
        assertTrue(Math.abs(claims.get("iat").getAsLong() - System.currentTimeMillis() / 1000) < 60);
        assertEquals(400, call("POST", "/oauth2/v1/token", null,
                "grant_type=refresh_token&refresh_token=" + token.get("access_token").getAsString()).getResponseCode());

        String member = token.get("access_token").getAsString();
        JsonArray posts = json(call("GET", "/posts/v1?filter=latest&page=1", member, null)).getAsJsonArray("posts");
        String postId = posts.get(1).getAsJsonObject().get("postId").getAsString();
        assertEquals(200, call("POST", "/posts/v1/" + postId + "/reports", member, "reason=spam").getResponseCode());
        assertEquals(429, call("GET", "/posts/v1/" + postId + "/reported", member, null).getResponseCode());
        int views = json(call("GET", "/posts/v1/" + postId, member, null)).getAsJsonObject("post").get("viewCount").getAsInt();
        assertEquals(200, call("POST", "//posts/v1/" + postId + "/counts", member, "").getResponseCode());
        assertEquals(views + 1, json(call("GET", "/posts/v1/" + postId, member, null)).getAsJsonObject("post").get("viewCount").getAsInt());
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** One HTTPS call; bearer null sends no Authorization header, "" sends "Bearer ". */
    private static HttpURLConnection call(String method, String path, String bearer, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        if (bearer != null) c.setRequestProperty("Authorization", "Bearer " + bearer);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        c.getResponseCode();
        return c;
    }

    private static JsonObject json(HttpURLConnection c) throws Exception {
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return JsonParser.parseString(out.toString(StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
