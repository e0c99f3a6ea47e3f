/*
 * Holds a login's account data as plain fields, each with a getter and a setter that store and
 * return the value unchanged. An unset String field stays null, and an unset int field stays 0.
 */
package com.galmera.ghomecore.login;

/**
 * The account data of a login, filled by Converter from the server's data: each field has a
 * setter of its exact type.
 */
public class LoginResponse {

    /**
     * After an email bind, GuestBindEmailDialog stores userid and autokey in the SDK preferences
     * under UserId and AutoKey.
     */
    private String userid;
    private String autokey;
    private String ticket;
    private String guestId;
    private String activation;
    /**
     * Kept as an int rather than a boolean; this class gives its values no meaning.
     */
    private int isBind;
    /**
     * GuestBindEmailDialog passes this number to the result handler as text under loginType.
     */
    private int loginType;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getAutokey() {
        return autokey;
    }

    public void setAutokey(String autokey) {
        this.autokey = autokey;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getGuestId() {
        return guestId;
    }

    public void setGuestId(String guestId) {
        this.guestId = guestId;
    }

    public String getActivation() {
        return activation;
    }

    public void setActivation(String activation) {
        this.activation = activation;
    }

    public int getIsBind() {
        return isBind;
    }

    public void setIsBind(int isBind) {
        this.isBind = isBind;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
