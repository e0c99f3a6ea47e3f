package com.common;

import android.graphics.Point;

public final class GameConfig {
    /** Screen width (x) and height (y) in px that Unity set through Utils.SetResolution; 0 until then. */
    public static final Point Resolution = new Point();
}
