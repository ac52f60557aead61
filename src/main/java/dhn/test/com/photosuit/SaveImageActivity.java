/*
 * Shows the saved picture whose file path comes in the "image_path" extra; with no path, the
 * screen closes.
 */
package dhn.test.com.photosuit;

import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the picture that DashActivity has just saved.
 */
public class SaveImageActivity extends LocalBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_image);
        initImageLoader();
        String image_path = getIntent().getStringExtra("image_path");
        if (image_path == null) {
            finish();
            return;
        }
        imageLoader.displayImage("file://" + image_path, (ImageView) findViewById(R.id.img_saved));
    }
}
