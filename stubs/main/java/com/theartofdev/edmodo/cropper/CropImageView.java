/*
 * Stand-in for Android-Image-Cropper's CropImageView, reduced to the Guidelines choice TDPKit
 * passes to CropImage.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    /** When the crop window shows its guide lines. */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
