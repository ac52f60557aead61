package dhn.test.com.ApiClient;

import dhn.test.android.Objetcs.Category;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ApiInterface {

    /**
     * One page of the image list; params holds start and count (DataUrls.getimages).
     */
    @GET("images.json")
    Call<Category> getImages(@QueryMap HashMap<String, String> params);
}
