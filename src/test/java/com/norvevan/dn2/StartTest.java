/*
 * Feeds UnityExample.session a script on standard input, one JSON array per line with the method
 * name first and its arguments after. Each answer to the game is recorded in UnityPlayer.messages
 * as object, method and JSON. The test requires the exact list of callbacks and codes in call
 * order. Standard output is captured to check what the session prints for the static disk call and
 * for a bad argument.
 */
package com.norvevan.dn2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvevan.dn2.example.UnityExample;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the Unity host example run on the README's kind of input. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void eachCallOfTheStartIsAnsweredOnItsCallback() throws Exception {
        String input = String.join("\n",
                "[\"initialize\",\"Main\",\"1001\"]",
                "[\"login\",\"Main\"]",
                "[\"getTicket\",\"Main\",\"1001\",\"1\"]",
                "[\"getAreaConfig\",\"Main\"]",
                "[\"getConfigProductsList\",\"Main\"]",
                "[\"getGoogleProductInfo\",\"Main\",\"gem_60\"]",
                "[\"pay\",\"Main\",\"order-1\",\"1\",\"gem_60\",\"1\",\"extra\"]",
                "[\"querySupOrderList\",\"Main\"]",
                "[\"getDeviceInfo\",\"Main\"]",
                "[\"com.welbetra.disklibrary.DiskUtils.totalSpace\",false]",
                "[\"sharText\",\"Main\",\"system\",\"hello\"]",
                "[\"notifyByAlarm\",\"Main\",\"{\\\"type\\\":3,\\\"title\\\":\\\"Energy\\\",\\\"content\\\":\\\"Full\\\",\\\"firstTime\\\":60000}\"]",
                "[\"getProductListWithIds\",\"Main\",\"[bad\"]",
                "[\"logout\",\"Main\"]");
        System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures printed lines as UTF-8 with autoflush, and finally restores the console even if
        // the session throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            new UnityExample().session();
        } finally {
            System.setOut(out);
        }

        List<String> answered = new ArrayList<>();
        for (String[] m : UnityPlayer.messages) {
            // m[1] is the callback method and m[2] its JSON answer.
            String code = new JSONObject(m[2]).getString("returnCode");
            answered.add(m[1] + "=" + code);
        }
        // Twelve answers for fourteen lines: the static totalSpace call prints its result instead
        // of sending a message, and getProductListWithIds with "[bad" sends nothing. pay answers
        // with the same code as an unpaid purchase in PayTest.
        assertEquals(List.of("AGHomeInitCallback=0", "AGHomeLoginCallback=0", "AGHomeGetTicketCallback=0",
                "AGHomeGetAreaConfigCallback=0", "AGHomeQueryProductInfoCallback=0",
                "AGHomeGetGoogleProductInfoCallback=0", "AGHomePayCallback=-10869509",
                "AGHomeQuerySupOrderCallback=0", "AGHomeGetDeviceInfoCallback=0", "AGHomeShareCallback=0",
                "AGHomeNotifyCallback=0", "AGHomeLogoutCallback=0"), answered);
        // The malformed list is reported on standard output as a Gson syntax exception.
        assertTrue(printed.toString("UTF-8").contains("exception: com.google.gson.JsonSyntaxException"));
        // The disk call must print a positive whole number; (?s) lets .* match across lines.
        assertTrue(printed.toString("UTF-8").matches("(?s).*return: [1-9]\\d*\n.*")); // this machine's disk
    }
}
