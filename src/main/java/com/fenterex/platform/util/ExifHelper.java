/*
 * Turns an image file's EXIF orientation tag into a clockwise rotation of 0, 90, 180 or 270
 * degrees. Loading the class first checks that ExifInterface is present and fails if it is not,
 * and calling the empty init makes that check happen early.
 */
package com.fenterex.platform.util;

import android.media.ExifInterface;

import java.io.IOException;

final class ExifHelper
{
    static
    {
        try
        {
            Class.forName("android.media.ExifInterface");
        }
        catch (final Exception e)
        {
            // Wrapping the error makes class initialization fail, so any first use surfaces an
            // ExceptionInInitializerError.
            throw new RuntimeException(e);
        }
    }

    // calling this forces the static check for ExifInterface to run
    public static void init()
    {
    }

    public static float getRotationDegrees(final String filePath) throws IOException
    {
        // The file is read here, and any IOException passes to the caller.
        final ExifInterface exif = new ExifInterface(filePath);
        // A file without the tag counts as normal and gives 0.
        final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        final float rotation;
        switch(orientation)
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            // Normal, flipped, transposed and unknown values all yield 0, so mirroring is not
            // reflected.
            default:
                rotation = 0;
                break;
        }

        return rotation;
    }
}
