// Stand-in for the platform's URL service: the domain URL is the setting domain.url, this machine by default.
package kd.bos.url;

public class UrlService {
    public static String getDomainContextUrl() { return System.getProperty("domain.url", "http://localhost:8080/ierp"); }
}
