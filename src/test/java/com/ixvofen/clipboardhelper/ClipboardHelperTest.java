package com.ixvofen.clipboardhelper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipboardHelperTest {
    @Test
    public void copiedTextIsReadBack() throws Exception {
        ClipboardHelper helper = new ClipboardHelper();
        helper.copyTextToClipboard(RuntimeEnvironment.getApplication(), "invite-42");
        assertEquals("invite-42", helper.getTextFromClipboard());
    }
}
