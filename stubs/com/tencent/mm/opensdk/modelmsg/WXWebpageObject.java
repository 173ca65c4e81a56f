/*
 * Stand-in for the WeChat open SDK's WXWebpageObject (com.tencent.mm.opensdk.modelmsg): a shared
 * link; an empty address is refused.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public boolean checkArgs() {
        return webpageUrl != null && !webpageUrl.trim().isEmpty();
    }
}
