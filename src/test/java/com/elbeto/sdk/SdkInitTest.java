/*
 * Checks what SdkState.init reads and sets up. That covers the manifest configuration, the plugin
 * class, the storage root folder and the current activity. It also checks the order of precedence
 * for the channel id, the failure when init runs without the initialized flag, and the version
 * taken from a raw resource.
 */
package com.elbeto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.elbeto.sdk.pay.SdkState;
import com.elbeto.sdk.pay.SystemFolders;
import com.elbeto.sdk.union.plugin.XingChenSDKPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SdkInitTest extends SdkTestBase {

    @Test
    public void initReadsTheManifestAfterJzApplication() {
        assertTrue(SdkState.init());
        assertTrue(SdkState.isInitSuccess());
        assertTrue(SdkState.getSdkPlugin() instanceof XingChenSDKPlugin);
        // The expected values are the test manifest's settings; "10000" is the channel id the
        // manifest supplies when nothing else overrides it.
        assertEquals(1001L, SdkState.getAppId());
        assertEquals("demo_appkey", SdkState.getAppKey());
        assertEquals(1, SdkState.getOrientation());
        assertEquals("demo_extra", SdkState.getConfig().getExtra());
        assertEquals("10000", SdkState.getChannelId());
        assertTrue(new File(SystemFolders.rootPath).isDirectory());
        assertEquals(activity, SdkState.getCurrentActivity());
    }

    @Test
    public void channelIdComesFromThePackageFileThenTheManifest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // jz_channel is put as an int, and SdkUtil.readChannelId turns it into the text "20001"
        // through toString.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("jz_channel", 20001);
        SdkState.init();
        assertEquals("20001", SdkState.getChannelId());

        File apk = File.createTempFile("game", ".apk");
        // The APK is given an entry named META-INF/jzchannel_30002. Once sourceDir points at this
        // file, 30002 is expected to replace the manifest's 20001, which is still set.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/jzchannel_30002"));
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        SdkState.init();
        assertEquals("30002", SdkState.getChannelId());
    }

    @Test
    public void initWithoutJzApplicationThrows() {
        // Once the initialized flag is cleared, init is expected to throw
        // IllegalArgumentException.
        SdkState.setInitialized(false);
        assertThrows(IllegalArgumentException.class, SdkState::init);
    }

    @Test
    public void versionComesFromTheRawResource() {
        // The expected code 115 is the name 1.1.5 with its dots removed.
        assertEquals("1.1.5", SdkState.getVersionName(activity));
        assertEquals(115, SdkState.getVersionCode(activity));
    }
}
