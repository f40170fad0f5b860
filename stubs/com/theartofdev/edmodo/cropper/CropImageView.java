// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper); only its
// Guidelines setting is used.
package com.theartofdev.edmodo.cropper;

/**
 * Holds the crop settings' types.
 */
public class CropImageView {

    private CropImageView() {
    }

    /**
     * When the crop window shows its guidelines.
     */
    public enum Guidelines {
        OFF
    }
}
