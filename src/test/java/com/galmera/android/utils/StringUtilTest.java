/*
 * Tests getNumFromStr, which pulls the plain number out of a localised price string.
 */
package com.galmera.android.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    /** The priceAmount that pay sends in client_ext comes from Google Play's formatted price. */
    @Test
    public void numberFromFormattedPrice() {
        assertEquals("1234.50", StringUtil.getNumFromStr("$1,234.50"));
        // The comma is read as the decimal mark here, so "1.234,50 €" becomes "1234.50", the same
        // as the US form.
        assertEquals("1234.50", StringUtil.getNumFromStr("1.234,50 €"));
        assertEquals("1234", StringUtil.getNumFromStr("¥1,234"));
        assertEquals("0.99", StringUtil.getNumFromStr("US$0.99"));
        // A string with no digits gives "".
        assertEquals("", StringUtil.getNumFromStr("free"));
    }
}
