/*
 * Stand-in for the Facebook SDK's ShareContent (com.facebook.share.model): what a ShareDialog
 * shows, described for the Facebook screen as kind:detail.
 */
package com.facebook.share.model;

public abstract class ShareContent {
    public abstract String describe();
}
