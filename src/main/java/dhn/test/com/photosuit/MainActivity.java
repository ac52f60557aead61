/*
 * Entry screen with two buttons: pick a photo from the gallery, or open the saved works. Each
 * button checks storage permission first. If permission is missing, it requests it with a code
 * that names the action, and onRequestPermissionsResult resumes that action once access is
 * granted. A picked photo is turned into a file path and passed to DashActivity.
 */
package dhn.test.com.photosuit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.com.mywork.MyworkActivity;

/**
 * The start: pick a photo to edit, or open the saved works.
 */
public class MainActivity extends LocalBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The gallery and the saved works both need storage access, so each click checks before
        // acting.
        findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canReadWritePermission()) {
                    openGallery();
                } else {
                    // Each button sends its own request code, so the permission result knows which
                    // action to resume.
                    openReadWritePermissionDialog(Constant.READ_WRITE_PERMISSION_GALLERY);
                }
            }
        });
        findViewById(R.id.btn_mywork).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canReadWritePermission()) {
                    openMyWork();
                } else {
                    openReadWritePermissionDialog(Constant.READ_WRITE_PERMISSION_MYWORKS);
                }
            }
        });
    }

    /**
     * The pick returns to onActivityResult under GALLERY_PICTURE.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, Constant.GALLERY_PICTURE);
    }

    private void openMyWork() {
        startActivity(new Intent(getActivity(), MyworkActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The check below reads the permissions again rather than grantResults, so if the user
        // refuses, no action runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (canReadWritePermission()) {
            if (requestCode == Constant.READ_WRITE_PERMISSION_GALLERY) {
                openGallery();
            } else if (requestCode == Constant.READ_WRITE_PERMISSION_MYWORKS) {
                openMyWork();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no Uri, is ignored, and the user stays on this screen.
        if (requestCode == Constant.GALLERY_PICTURE && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            String path = getPhotoPath(data.getData());
            // A failed copy returns null, and then DashActivity is not opened.
            if (path != null) {
                Intent intent = new Intent(getActivity(), DashActivity.class);
                // The value passed is a file path, despite the "image_uri" key.
                intent.putExtra("image_uri", path);
                startActivity(intent);
            }
        }
    }

    /**
     * A file Uri is used as it is; any other picture is copied into a file first, kept out of
     * the cache folder, which the image loader clears.
     */
    private String getPhotoPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            // The name is fixed, so each pick overwrites the copy from the previous one.
            File file = new File(getFilesDir(), "picked_photo");
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            // Copies in 8192-byte chunks; read returns -1 at end of stream, and only the bytes
            // actually read are written.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            Debug.PrintException(e);
            return null;
        }
    }
}
