// Stand-in for CameraX's preview view. The camera is a device and this machine has none; this view
// shows the stand-in camera's picture while the camera is open.
package androidx.camera.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {
    private final ImageView picture;

    public PreviewView(Context context) {
        super(context);
        picture = new ImageView(context);
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(picture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return picture::setImageBitmap;
    }
}
