/*
 * Application object that holds, for the whole process, the online backgrounds loaded so far and a
 * total count, so that screens can share one list. onCreate stores the instance, and getInstance
 * hands it to code that has no Context.
 */
package dhn.test.com.photosuit;

import android.app.Application;

import java.util.ArrayList;

import dhn.test.android.Objetcs.ImageData;

/**
 * Keeps the online backgrounds loaded so far, so that IdeasActivity and ImageDetailsIdea share one
 * list.
 */
public class MyApplication extends Application {

    /**
     * Null until onCreate runs, so getInstance must not be called earlier.
     */
    private static MyApplication instance;
    private ArrayList<ImageData> imageData = new ArrayList<>();
    private int totalImages = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void setImageData(ArrayList<ImageData> imageData) {
        // Copies the caller's list, so later changes to that list do not reach the stored one.
        this.imageData = new ArrayList<>(imageData);
    }

    public ArrayList<ImageData> getImageData() {
        // Returns the stored list itself, so a caller that modifies it changes it for every
        // screen.
        return imageData;
    }

    public void settotalImages(int totalImages) {
        this.totalImages = totalImages;
    }

    public int gettotalImages() {
        return totalImages;
    }
}
