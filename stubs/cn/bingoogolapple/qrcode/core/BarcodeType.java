// Stand-in for BGAQRCode 1.3 (cn.bingoogolapple.qrcode), not served at that version: the formats a scanner decodes.
package cn.bingoogolapple.qrcode.core;

/**
 * Two values only; BGAQRCode's BarcodeType has more, such as TWO_DIMENSION.
 */
public enum BarcodeType {
    ALL,
    ONE_DIMENSION
}
