// Stand-in for linchaolong imagepicker CropImageView: the crop options the callers name (not served by any registry).
package com.linchaolong.android.imagepicker.cropper;

/**
 * The library's enums also hold ON_TOUCH, ON and OVAL.
 */
public class CropImageView {

    /** When the crop window shows guidelines (only meaningful to an interactive crop screen). */
    public enum Guidelines {
        OFF
    }

    public enum CropShape {
        RECTANGLE
    }
}
