package dhn.test.com.ApiClient;

import dhn.test.android.Objetcs.DataUrls;
import dhn.test.com.photosuit.MyApplication;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit = null;
    private static String retrofitUrl = null;

    /**
     * The client is built again whenever the base URL setting has changed since the last call.
     */
    public static Retrofit getClient() {
        String baseUrl = DataUrls.getBaseUrl(MyApplication.getInstance());
        if (retrofit == null || !baseUrl.equals(retrofitUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofitUrl = baseUrl;
        }
        return retrofit;
    }
}
