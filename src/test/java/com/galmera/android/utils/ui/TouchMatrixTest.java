/*
 * Lays a TouchMatrix out on a 100 by 100 box and checks that its touch points form a
 * three-by-three grid with a spacing of 33, the int quotient of 100 / 3.
 */
package com.galmera.android.utils.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchMatrixTest {

    /** Three points a row also when the width is no multiple of three. */
    @Test
    public void gridOnAWidthOf100() {
        TouchMatrix matrix = new TouchMatrix(RuntimeEnvironment.getApplication());
        matrix.layout(0, 0, 100, 100);
        matrix.layoutPoints();
        // Index 3 is row 1, column 0, so x = 0 and y = 33; index 8 is row 2, column 2, so both are
        // 2 × 33 = 66.
        assertEquals(0, matrix.touchPoints[3].getX());
        assertEquals(33, matrix.touchPoints[3].getY());
        assertEquals(66, matrix.touchPoints[8].getX());
        assertEquals(66, matrix.touchPoints[8].getY());
    }
}
