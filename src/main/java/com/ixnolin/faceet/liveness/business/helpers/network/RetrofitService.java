/*
 * Wraps a Retrofit instance set up from its Builder. The constructor adds each interceptor to an
 * OkHttp client in the order it was added to the builder. It also sets a 120-second limit on
 * connecting, writing, reading and the whole call, and pins the certificate for the given domain.
 * Retrofit converts bodies with Gson and returns RxJava 2 types whose calls subscribe on the io
 * scheduler. Callers get API implementations through create.
 */
package com.ixnolin.faceet.liveness.business.helpers.network;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitService {
    private final Retrofit retrofit;
    private final List<Interceptor> interceptors;
    private final String apiUrl;
    private final String domain;
    private final String pin;

    private static final long TIMEOUT_SECONDS = 120L;

    private RetrofitService(Builder builder) {
        this.apiUrl = builder.apiUrl;
        this.domain = builder.domain;
        this.pin = builder.pin;
        // The builder's list is shared, but its entries are handed to OkHttp only once, in the
        // loop below, so interceptors added to the builder afterwards never reach this client.
        this.interceptors = builder.interceptors;
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        for (Interceptor interceptor : this.interceptors) {
            okHttpClient.addInterceptor(interceptor);
        }
        OkHttpClient client = okHttpClient
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .callTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .certificatePinner(new CertificatePinner.Builder().add(domain, this.pin).build())
                .build();
        this.retrofit = new Retrofit.Builder()
                .baseUrl(this.apiUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(client)
                .build();
    }

    /**
     * Returns a proxy whose methods issue the HTTP calls described by the interface's Retrofit
     * annotations.
     */
    public <T> T create(Class<T> aClass) {
        return retrofit.create(aClass);
    }

    public static final class Builder {
        private final List<Interceptor> interceptors;
        private String apiUrl;
        private String domain;
        private String pin;

        public Builder() {
            this.interceptors = new ArrayList<>();
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder apiUrl(String apiUrl) {
            this.apiUrl = apiUrl;
            return this;
        }

        public RetrofitService build() {
            RetrofitService retrofitService = new RetrofitService(this);
            validate(retrofitService);
            return retrofitService;
        }

        public Builder domain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder pin(String pin) {
            this.pin = pin;
            return this;
        }

        /**
         * Rejects a null or empty apiUrl with IllegalArgumentException; domain and pin are not
         * checked here.
         */
        private void validate(RetrofitService retrofitService) {
            if (retrofitService.apiUrl == null || retrofitService.apiUrl.isEmpty()) {
                throw new IllegalArgumentException("apiUrl can not be empty or null");
            }
        }
    }
}
