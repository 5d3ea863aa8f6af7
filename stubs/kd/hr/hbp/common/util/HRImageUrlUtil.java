// Stand-in for the HR layer's image URL helper: a stored image path under the domain URL.
package kd.hr.hbp.common.util;

import kd.bos.url.UrlService;

public class HRImageUrlUtil {
    public static String getImageFullUrl(String path) { return path.startsWith("http") ? path : UrlService.getDomainContextUrl() + "/" + path; }
}
