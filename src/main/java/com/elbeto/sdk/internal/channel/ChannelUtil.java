package com.elbeto.sdk.internal.channel;

import com.elbeto.sdk.pay.SdkState;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {
    private static final String CHANNEL_ENTRY = "META-INF/jzchannel_";

    /**
     * The channel that a packer writes into the app's package file as the entry
     * META-INF/jzchannel_&lt;id&gt;; "" when there is none.
     */
    public static String getChannelId() {
        // Any failure to open or read the package file is printed and yields "".
        try (ZipFile zipFile = new ZipFile(SdkState.getAppContext().getApplicationInfo().sourceDir)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // The first matching entry wins, e.g. META-INF/jzchannel_1001 gives "1001".
                if (name.startsWith(CHANNEL_ENTRY)) {
                    return name.substring(CHANNEL_ENTRY.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
