/*
 * Builds one OkHttp client and one Retrofit instance the first time getInstance runs and creates
 * both service interfaces from them. Every request therefore shares the same connection pool,
 * timeouts, Gson conversion and RxJava call adapter. The base address is read from the string
 * resource through BaseApplication, so the first call must come after the application's onCreate.
 */
package com.mirafen.angel.network;

import com.mirafen.angel.R;
import com.mirafen.angel.base.BaseApplication;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求入口：服务器地址取自 R.string.base_url
 */
public class ApiClient {
    private static ApiClient instance;

    private final ApiService apiService;
    private final UploadService uploadService;

    private ApiClient() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseApplication.getAppContext().getString(R.string.base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
        uploadService = retrofit.create(UploadService.class);
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }

    public UploadService getUploadService() {
        return uploadService;
    }
}
