// Stand-in for BGAQRCode 1.3 (cn.bingoogolapple.qrcode): the zxing scanner view; the camera part is the plain
// stand-in in QRCodeView.
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.DecodeHintType;

import java.util.Map;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;

/**
 * setType ignores its arguments here; in BGAQRCode they choose the formats its decoder reads.
 */
public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the formats to decode, with zxing hints (null for none); no camera frames come to decode here. */
    public void setType(BarcodeType barcodeType, Map<DecodeHintType, Object> hints) {
    }
}
