package dhn.test.com.ApiClient;

import android.os.Handler;
import android.os.Looper;

import dhn.test.android.Objetcs.DataUrls;
import dhn.test.com.photosuit.MyApplication;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit = null;
    private static String retrofitUrl = null;

    /**
     * The client is built again whenever the base URL setting has changed since the last call.
     * Callbacks run on the main thread, as Retrofit does on a device; on a plain JVM (the
     * Robolectric host) it would call back on OkHttp's threads.
     */
    public static Retrofit getClient() {
        String baseUrl = DataUrls.getBaseUrl(MyApplication.getInstance());
        if (retrofit == null || !baseUrl.equals(retrofitUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            retrofitUrl = baseUrl;
        }
        return retrofit;
    }
}
