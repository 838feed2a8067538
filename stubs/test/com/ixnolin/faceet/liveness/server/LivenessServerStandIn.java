// Stand-in for the vendor's liveness server, which cannot be had here. It listens on 127.0.0.1 on a
// port chosen at start, takes the SDK's POST, derives the key shared with the SDK from the
// request's publicKey and its own half of the key pair whose public half is the asset
// liveness.ecc.public, decrypts the evidence and answers from what it received: live when the
// evidence holds landmarks of both distances, with a token derived from the request; 400 for a
// request without a national code or one it cannot decrypt.
package com.ixnolin.faceet.liveness.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.agreement.ECDHBasicAgreement;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.ec.CustomNamedCurves;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.util.encoders.Base64;
import org.spongycastle.util.encoders.Hex;

public final class LivenessServerStandIn {
    public static final String PATH = "/liveness/3d";
    private static final BigInteger PRIVATE_KEY = new BigInteger("cc39bc5dd33f641efd33323b26c276f152fae72b39be69cc7884c9f6bbb3dbdd", 16);

    private final String apiKeyHeader;
    private HttpServer server;
    private int port;
    public volatile String lastApiKey;
    public volatile JsonObject lastRequest;
    public volatile String lastEvidence;

    public LivenessServerStandIn(String apiKeyHeader) throws IOException {
        this.apiKeyHeader = apiKeyHeader;
        start();
    }

    // The first start takes a free port; a start after stop() listens on the same one again.
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::answer);
        server.start();
        port = server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String apiKey = exchange.getRequestHeaders().getFirst(apiKeyHeader);
        if (!"POST".equals(exchange.getRequestMethod()) || apiKey == null || apiKey.isEmpty()) {
            send(exchange, 401, "{}");
            return;
        }
        JsonObject request = new Gson().fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        String evidence;
        if (!request.has("nationalCode") || request.get("nationalCode").getAsString().isEmpty()) {
            send(exchange, 400, "{}");
            return;
        }
        try {
            evidence = decrypt(Base64.decode(request.get("cipherMessage").getAsString()),
                    sharedKey(Base64.decode(request.get("publicKey").getAsString())));
        } catch (Exception e) {
            send(exchange, 400, "{}");
            return;
        }
        lastApiKey = apiKey;
        lastRequest = request;
        lastEvidence = evidence;
        JsonArray distances = new Gson().fromJson(evidence, JsonArray.class);
        boolean live = distances.size() >= 2;
        for (JsonElement landmarks : distances)
            live &= landmarks.getAsJsonArray().size() > 0;
        JsonObject response = new JsonObject();
        response.addProperty("live", live);
        response.addProperty("livenessReferenceToken",
                Hex.toHexString(sha256((request.get("nationalCode").getAsString() + evidence).getBytes(StandardCharsets.UTF_8))));
        send(exchange, 200, response.toString());
    }

    private static byte[] sharedKey(byte[] clientPublicKey) {
        X9ECParameters curve = CustomNamedCurves.getByName("secp256r1");
        ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
        ECDHBasicAgreement agreement = new ECDHBasicAgreement();
        agreement.init(new ECPrivateKeyParameters(PRIVATE_KEY, domain));
        return sha256(agreement.calculateAgreement(
                new ECPublicKeyParameters(curve.getCurve().decodePoint(clientPublicKey), domain)).toByteArray());
    }

    // AES/CBC/PKCS7 with a zero IV, the way the SDK's RequestFactory encrypts.
    private static String decrypt(byte[] cipherText, byte[] key) throws Exception {
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
        cipher.init(false, new KeyParameter(key));
        byte[] plain = new byte[cipher.getOutputSize(cipherText.length)];
        int length = cipher.processBytes(cipherText, 0, cipherText.length, plain, 0);
        length += cipher.doFinal(plain, length);
        return new String(plain, 0, length, StandardCharsets.UTF_8);
    }

    private static byte[] sha256(byte[] input) {
        SHA256Digest digest = new SHA256Digest();
        byte[] hash = new byte[digest.getDigestSize()];
        digest.update(input, 0, input.length);
        digest.doFinal(hash, 0);
        return hash;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(bytes);
        }
    }
}
