// Stand-in for BGAQRCode 1.3 (cn.bingoogolapple.qrcode): the camera scanner view with its scan box and
// delegate, shrunk names as the app calls them. There is no camera here: starting it reports the
// open-camera error to the delegate, and the flashlight calls do nothing.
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

    /** The same delegate under its shrunk names: h() camera error, k(result) scan result, l(isDark) brightness. */
    public interface f_2 extends Delegate {
        void h();

        void k(String result);

        void l(boolean isDark);

        @Override
        default void onScanQRCodeSuccess(String result) {
            k(result);
        }

        @Override
        default void onCameraAmbientBrightnessChanged(boolean isDark) {
            l(isDark);
        }

        @Override
        default void onScanQRCodeOpenCameraError() {
            h();
        }
    }

    protected Delegate delegate;
    protected ScanBoxView scanBoxView;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
    public void w() {
        if (delegate != null) {
            delegate.onScanQRCodeOpenCameraError();
        }
    }

    /** Starts spotting and shows the scan box. */
    public void A() {
        scanBoxView.setVisibility(View.VISIBLE);
    }

    /** Starts spotting again after a result; no frames come without a camera. */
    public void z() {
    }

    /** Stops the camera and hides the scan box. */
    public void B() {
        scanBoxView.setVisibility(View.INVISIBLE);
    }

    /** Switches the scan box to the wide barcode shape. */
    public void c() {
        scanBoxView.setBarcodeStyle(true);
    }

    /** Opens the flashlight: there is none. */
    public void p() {
    }

    /** Closes the flashlight: there is none. */
    public void d() {
    }

    /** Releases the view when its screen is destroyed. */
    public void l() {
        B();
        delegate = null;
    }
}
