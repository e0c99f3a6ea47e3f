/*
 * Checks the MiB figures from DiskUtils against block counts faked with ShadowStatFs, and shows
 * that they are truncated, not rounded.
 */
package com.welbetra.disklibrary;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DiskUtilsTest {

    @Test
    public void sizesAreWholeMebibytes() {
        // 4096-byte blocks: 1,000,000 blocks are 3906 MiB
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 1000000, 400000, 300000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1000, 1000);
        assertEquals(3906, DiskUtils.totalSpace(false));
        // 300,000 available blocks make 1171.875 MiB, kept as 1171; the 400,000 free blocks would
        // give 1562.
        assertEquals(1171, DiskUtils.availableSpace(false));
        // busy = total - free blocks (600,000 blocks)
        assertEquals(2343, DiskUtils.busySpace(false));
        // true reads external storage: 2000 blocks are 7.8125 MiB, giving 7.
        assertEquals(7, DiskUtils.totalSpace(true));
    }
}
