package com.ixnolin.faceet.liveness.business.helpers.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

// Adds the SDK licence, which the liveness server takes as its API key, to every request.
public final class HeaderInterceptor implements Interceptor {
    public static final String API_KEY_HEADER = "x-api-key";

    private final String apiKey;

    public HeaderInterceptor(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header(API_KEY_HEADER, apiKey).build());
    }
}
