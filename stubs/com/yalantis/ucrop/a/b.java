// Stand-in for uCrop (com.yalantis.ucrop, shrunk names), which is not served: the bitmap load callback.
package com.yalantis.ucrop.a;

import android.graphics.Bitmap;

public interface b {
    void a(Bitmap bitmap, com.yalantis.ucrop.model.b exifInfo, String imageInputPath, String imageOutputPath);

    void onFailure(Exception bitmapWorkerException);
}
