/* Stand-in for the Facebook SDK's ShareContent: what a share dialog shares. */
package com.facebook.share.model;

public abstract class ShareContent {
    /** What the share screen shows of it. */
    public abstract String describe();
}
