/*
 * Checks FileUtils after init. The update path is the app's external files folder, available space
 * comes from StatFs, and an asset copied there keeps its byte size. A missing asset makes the copy
 * return -1, and a file that does not exist has size 0.
 */
package com.game.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void updatePathAssetCopyAndSizes() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        FileUtils.init(ctx);
        assertEquals(ctx.getExternalFilesDir(null).getAbsolutePath(), FileUtils.getUpdatePath());
        // Registers 100 total, 50 free and 40 available blocks, so the expected 40 * BLOCK_SIZE
        // shows that available, not free, blocks are counted.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 50, 40);
        assertEquals(40L * ShadowStatFs.BLOCK_SIZE, FileUtils.getAvailableSize());

        String target = FileUtils.getUpdatePath() + "/device_config.json";
        assertEquals(1, FileUtils.copyFileAssetToExternal("ghome_device_config.json", target));
        long assetSize = ctx.getAssets().open("ghome_device_config.json").available();
        assertEquals(assetSize, FileUtils.getFileSize(target));
        assertEquals(assetSize, FileUtils.getZipContentSize(target));
        assertEquals(-1, FileUtils.copyFileAssetToExternal("missing.bin", target));
        assertEquals(0, FileUtils.getFileSize(new File(target, "none").getPath()));
    }
}
