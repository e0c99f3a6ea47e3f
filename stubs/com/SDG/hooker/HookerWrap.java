/*
 * Stand-in for the device-side hook library com.SDG.hooker.HookerWrap, which points the Unity
 * runtime at an updated libil2cpp.so and global-metadata.dat when UnityPlayer's custom dirs
 * cannot be set. There is no native runtime here: it accepts the paths when both files exist.
 */
package com.SDG.hooker;

import java.io.File;

public class HookerWrap {

    public static final HookerWrap Instance = new HookerWrap();

    public boolean SetMetaDataFilePath(String soPath, String metaPath, ClassLoader classLoader) {
        return new File(soPath).exists() && new File(metaPath).exists();
    }
}
