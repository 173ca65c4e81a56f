/*
 * Stand-in for the WeChat open SDK's WXImageObject (com.tencent.mm.opensdk.modelmsg): a shared
 * image given by its file; a path that names no readable file is refused.
 */
package com.tencent.mm.opensdk.modelmsg;

import java.io.File;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    @Override
    public boolean checkArgs() {
        return imagePath != null && new File(imagePath).isFile() && new File(imagePath).canRead();
    }
}
