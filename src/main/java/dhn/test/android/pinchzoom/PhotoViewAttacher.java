package dhn.test.android.pinchzoom;

import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * PhotoView's attacher with a public {@link #resetMatrix()}, which the library keeps private.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }

    /**
     * Drops the user's pan, zoom and rotation. An identity display matrix is what the library's
     * own resetMatrix sets (it does nothing while the ImageView has no drawable).
     */
    public void resetMatrix() {
        setDisplayMatrix(new Matrix());
    }
}
