// Stand-in for the GPreview image preview library (com.previewlibrary), which is not served.
package com.previewlibrary.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

/** One previewable item: its image, its video (if any) and its thumbnail's bounds on screen. */
public interface IThumbViewInfo extends Parcelable {
    String getUrl();

    Rect getBounds();

    String getVideoUrl();
}
