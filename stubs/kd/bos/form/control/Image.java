// Stand-in for the platform's image control: records its URL.
package kd.bos.form.control;

public class Image extends Control {
    public String url;

    public void setUrl(String url) { this.url = url; }
}
