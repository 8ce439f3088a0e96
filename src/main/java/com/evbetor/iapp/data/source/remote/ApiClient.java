/*
 * Builds one shared networking stack (Gson, an OkHttp client and a Retrofit instance) and hands
 * out the ApiService that Retrofit generates from it. Every request made through that service
 * passes through the single AuthInterceptor created here. A token set through setAuthToken
 * therefore applies to all later calls from any code that holds the service or the client.
 */
package com.evbetor.iapp.data.source.remote;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evbetor.iapp.common.config.ApiConfig;
import com.vcokey.network.ClientConfig;

import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ConnectionPool;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Marked volatile so that a thread passing the unsynchronized first null check in getInstance
     * sees a fully constructed client, not a half-initialized one.
     */
    private static volatile ApiClient instance = null;
    private OkHttpClient httpClient;
    private Retrofit retrofit;
    private ApiService apiService;
    private AuthInterceptor authInterceptor;
    private Gson gson = null;


    private ApiClient() {
        // setVersion(1.0) makes Gson skip fields tagged with a higher @Since version, and
        // setLenient lets it accept loosely formed JSON.
        gson = new GsonBuilder()
                .setVersion(1.0D)
                .setLenient()
                .create();

        authInterceptor = new AuthInterceptor();

        // Auth is added before logging, so the logger sees the rewritten headers; at Level.NONE it
        // prints nothing.
        httpClient = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool())
                .addInterceptor(authInterceptor)
                .addInterceptor(new HttpLoggingInterceptor(LogPrinter.create(System.out))
                        .setLevel(HttpLoggingInterceptor.Level.NONE))
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .dns(ClientConfig.create())
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(ApiConfig.baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(httpClient)
                .build();

        // Goes through the setter rather than the field, so the Authorization header carries the
        // Bearer prefix from the very first request.
        authInterceptor.setAuthToken("");
        apiService = retrofit.create(ApiService.class);
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    public void setAuthToken(String token) {
        authInterceptor.setAuthToken(token);
    }

    public String getAuthToken() {
        return authInterceptor.getAuthToken();
    }

    public ApiService getApiService() {
        return apiService;
    }

    public Gson getGson() {
        return gson;
    }
}
