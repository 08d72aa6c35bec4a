package com.QuaveVex.LooktungNoNet.manager;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {

    /** The API server's address: the system property looktung.api, else the server on this machine. */
    public static String baseUrl = System.getProperty("looktung.api", "http://localhost:8090/");

    public static ApiServices getApiService() {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks touch the views, so they run on the main thread.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(ApiServices.class);
    }
}
