// Stand-in for BGAQRCode 1.3 (cn.bingoogolapple.qrcode): the camera scanner view with its scan box and
// delegate. There is no camera here: starting it reports the open-camera error to the delegate, and the
// flashlight calls do nothing.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    protected Delegate delegate;
    protected ScanBoxView scanBoxView;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The scan box gets no attributes in this stub. In BGAQRCode it is styled from the
        // attributes given to the scanner view in its layout.
        scanBoxView = new ScanBoxView(context);
        scanBoxView.setVisibility(View.INVISIBLE);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    /** Starts the camera: none can be opened here. */
    public void startCamera() {
        if (delegate != null) {
            delegate.onScanQRCodeOpenCameraError();
        }
    }

    /** Starts spotting and shows the scan box. */
    public void startSpotAndShowRect() {
        scanBoxView.setVisibility(View.VISIBLE);
    }

    /** Starts spotting again after a result; no frames come without a camera. */
    public void startSpot() {
    }

    /** Stops the camera and hides the scan box. */
    public void stopCamera() {
        scanBoxView.setVisibility(View.INVISIBLE);
    }

    /** Switches the scan box to the wide barcode shape. */
    public void changeToScanBarcodeStyle() {
        scanBoxView.setBarcodeStyle(true);
    }

    /** Opens the flashlight: there is none. */
    public void openFlashlight() {
    }

    /** Closes the flashlight: there is none. */
    public void closeFlashlight() {
    }

    /** Releases the view when its screen is destroyed. */
    public void onDestroy() {
        stopCamera();
        delegate = null;
    }
}
