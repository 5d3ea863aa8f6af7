// Stand-in for the platform's attachment service: the download URL of a file path.
package kd.bos.servicehelper;

import kd.bos.attachment.DisposableUrlParam;

public class AttachmentServiceHelper {
    public static String genCustomAttachUrl(DisposableUrlParam param) {
        return param.getPath() + "?entity=" + param.getEntityNum() + "&permItem=" + param.getPermItem() + "&pkId=" + param.getPkId();
    }
}
