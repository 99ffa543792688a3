package com.elbeto.sdk.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class RawResourceUtil {

    /**
     * A raw resource's text; a missing resource throws Resources.NotFoundException.
     */
    public static String readString(Context context, int resId) throws IOException {
        // The stream is closed even when reading it throws an IOException.
        try (InputStream in = context.getResources().openRawResource(resId)) {
            return HttpUtil.read(in).toString();
        }
    }
}
