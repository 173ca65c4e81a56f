/*
 * Stand-in for the WeChat open SDK's WXTextObject (com.tencent.mm.opensdk.modelmsg): shared text;
 * empty text is refused.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    public WXTextObject(String text) {
        this.text = text;
    }

    @Override
    public boolean checkArgs() {
        return text != null && !text.trim().isEmpty();
    }
}
