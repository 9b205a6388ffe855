/*
 * Holds one content URI, parsed once when the class loads, for code in this package.
 */
package com.fenterex.platform;

import android.net.Uri;

final class FileProviderConstants
{
    public static final Uri CONTENT_URI = Uri.parse("content://kik.android.KikFileProvider");
}
