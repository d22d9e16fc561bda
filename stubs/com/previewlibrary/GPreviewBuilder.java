// Stand-in for the GPreview image preview library (com.previewlibrary), which is not served.
package com.previewlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.previewlibrary.enitity.IThumbViewInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen preview of the current item in a dialog: the image, or the video when the file is no
 * image. A tap closes it. The number indicator shows "current/total".
 */
public class GPreviewBuilder {

    public enum IndicatorType { Dot, Number }

    private final Activity activity;
    private final List<IThumbViewInfo> items = new ArrayList<>();
    private int currentIndex;
    private IndicatorType indicatorType = IndicatorType.Dot;

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    /** The current index. */
    public GPreviewBuilder setCurrentIndex(int index) {
        currentIndex = index;
        return this;
    }

    /** The items. */
    public <T extends IThumbViewInfo> GPreviewBuilder setData(List<T> list) {
        items.clear();
        items.addAll(list);
        return this;
    }

    /** Whether a drag closes; the stand-in has no drag to close, so it is kept for the API. */
    public GPreviewBuilder setDrag(boolean isDrag) {
        return this;
    }

    /** Whether a single fling closes; the stand-in closes on a tap, so it is kept for the API. */
    public GPreviewBuilder setSingleFling(boolean singleFling) {
        return this;
    }

    public GPreviewBuilder setType(IndicatorType type) {
        indicatorType = type;
        return this;
    }

    /** Shows the preview. */
    public void start() {
        if (currentIndex < 0 || currentIndex >= items.size()) return;
        // Only the item at currentIndex is shown, with no paging to the other items and no zoom
        // from the thumbnail's getBounds(); GPreview instead opens its own preview activity with a
        // pager over the whole list.
        IThumbViewInfo item = items.get(currentIndex);
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        root.setOnClickListener(v -> dialog.dismiss());

        FrameLayout.LayoutParams center = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        Bitmap bitmap = decode(item.getUrl());
        if (bitmap != null) {
            ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageBitmap(bitmap);
            root.addView(image, center);
        } else if (item.getVideoUrl() != null && !item.getVideoUrl().isEmpty()) {
            VideoView video = new VideoView(activity);
            video.setVideoPath(item.getVideoUrl());
            video.setOnPreparedListener(mp -> video.start());
            root.addView(video, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // The Dot type draws no indicator at all here, whereas GPreview shows a row of dots for
        // it.
        if (indicatorType == IndicatorType.Number) {
            TextView number = new TextView(activity);
            number.setTextColor(Color.WHITE);
            number.setText((currentIndex + 1) + "/" + items.size());
            root.addView(number, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        dialog.setContentView(root);
        dialog.show();
    }

    /** Decodes the file scaled down to about the screen size; null when it is no image. */
    private Bitmap decode(String path) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int maxWidth = Math.max(metrics.widthPixels, 1);
        int maxHeight = Math.max(metrics.heightPixels, 1);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
