package com.norvevan.dn2;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void initializeThenFirstLaunchGuestLogin() throws Exception {
        MainActivity activity = UnityHost.initialized();
        activity.login(UnityHost.GAME_OBJECT);
        JSONObject login = UnityHost.await("AGHomeLoginCallback");
        System.out.println(login);
        assertEquals("0", login.getString("returnCode"));
    }
}
