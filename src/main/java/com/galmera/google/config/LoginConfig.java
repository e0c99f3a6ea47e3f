package com.galmera.google.config;

import com.galmera.google.login.AppleLogin;
import com.galmera.google.login.FacebookLogin;
import com.galmera.google.login.GooglePlusLogin;
import com.galmera.google.login.GuestLogin;
import com.galmera.google.login.LineLogin;
import com.galmera.google.login.TwitterLogin;
import com.galmera.google.login.email.EmailLogin;

/**
 * The login channels, one ready-made object each. Config.setILogin picks one of them as the
 * current channel; setInitChannel initialises the ones the server's login_type enables.
 */
public class LoginConfig {
    public static GooglePlusLogin mLogin = new GooglePlusLogin();
    public static FacebookLogin mLoginFacebook = new FacebookLogin();
    public static GuestLogin mGuestLogin = new GuestLogin();
    public static TwitterLogin mTwitterLogin = new TwitterLogin();
    public static LineLogin mLineLogin = new LineLogin();
    public static EmailLogin mEmailLogin = new EmailLogin();
    public static AppleLogin mAppleLogin = new AppleLogin();
}
