/*
 * Reports total, available and used space, in whole mebibytes, for either primary shared storage
 * or the system root, using StatFs. Before API 18 it uses the int-based getters, and from API 18
 * on the long-based ones. Block count times block size is computed in BigInteger, so the product
 * cannot overflow a long before the division.
 */
package com.welbetra.disklibrary;

import android.os.Environment;
import android.os.StatFs;

import java.math.BigInteger;

public class DiskUtils {

    /**
     * 1,048,576 bytes; integer division floors every result to whole units.
     */
    private static final long MEGA_BYTE = (long) Math.pow(1024, 2);

    /**
     * For example, 2,000,000 blocks of 4096 bytes is 8,192,000,000 bytes, which divides to 7812.
     */
    public static int totalSpace(boolean external) {
        StatFs stats = getStats(external);
        long blocks = 0;
        long size = 0;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blocks = stats.getBlockCount();
            size = stats.getBlockSize();
        } else {
            blocks = stats.getBlockCountLong();
            size = stats.getBlockSizeLong();
        }
        return (java.math.BigInteger.valueOf(blocks).multiply(java.math.BigInteger.valueOf(size)).divide(java.math.BigInteger.valueOf(MEGA_BYTE))).intValue();
    }

    /**
     * Counts available blocks, the space open to apps, which can be smaller than the free-block
     * count that busySpace subtracts.
     */
    public static int availableSpace(boolean external) {
        StatFs stats = getStats(external);
        long blocks = 0;
        long size = 0;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blocks = stats.getAvailableBlocks();
            size = stats.getBlockSize();
        } else {
            blocks = stats.getAvailableBlocksLong();
            size = stats.getBlockSizeLong();
        }
        return (java.math.BigInteger.valueOf(blocks).multiply(java.math.BigInteger.valueOf(size)).divide(java.math.BigInteger.valueOf(MEGA_BYTE))).intValue();
    }

    /**
     * Used space is total minus free blocks, so blocks reserved by the filesystem count as unused
     * here.
     */
    public static int busySpace(boolean external) {
        StatFs stats = getStats(external);
        java.math.BigInteger total;
        java.math.BigInteger free;

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            total = java.math.BigInteger.valueOf(stats.getBlockCount()).multiply(BigInteger.valueOf(stats.getBlockSize()));
            free = java.math.BigInteger.valueOf(stats.getFreeBlocks()).multiply(BigInteger.valueOf(stats.getBlockSize()));
        } else {
            total = java.math.BigInteger.valueOf(stats.getBlockCountLong()).multiply(BigInteger.valueOf(stats.getBlockSizeLong()));
            free = java.math.BigInteger.valueOf(stats.getFreeBlocksLong()).multiply(BigInteger.valueOf(stats.getBlockSizeLong()));
        }

        return (total.subtract(free).divide(BigInteger.valueOf(MEGA_BYTE))).intValue();
    }

    private static StatFs getStats(boolean external) {
        // With external true it queries primary shared storage; with false it queries the system
        // root from getRootDirectory, not app data.
        String path = external ? Environment.getExternalStorageDirectory().getAbsolutePath() : Environment.getRootDirectory().getAbsolutePath();
        return new StatFs(path);
    }
}
