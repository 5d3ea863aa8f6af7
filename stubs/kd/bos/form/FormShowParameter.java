// Stand-in for the platform's show parameter: what to open and how.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {
    private final OpenStyle openStyle = new OpenStyle();
    private final Map<String, Object> customParams = new HashMap<>();
    private String formId;
    private String caption;
    private String pageId;
    private Object pkId;
    private OperationStatus status;
    private boolean showTitle = true;

    public String getFormId() { return formId; }
    public void setFormId(String formId) { this.formId = formId; }
    public OpenStyle getOpenStyle() { return openStyle; }
    public Map<String, Object> getCustomParams() { return customParams; }
    public void setCustomParam(String key, Object value) { customParams.put(key, value); }
    public <T> T getCustomParam(String key) { return (T) customParams.get(key); }
    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }
    public boolean isShowTitle() { return showTitle; }
    public void setShowTitle(boolean showTitle) { this.showTitle = showTitle; }
    public OperationStatus getStatus() { return status; }
    public void setStatus(OperationStatus status) { this.status = status; }
    public Object getPkId() { return pkId; }
    public void setPkId(Object pkId) { this.pkId = pkId; }
    public String getPageId() { return pageId; }
    public void setPageId(String pageId) { this.pageId = pageId; }
    /**
     * A fixed app id in this stub; the platform's parameter returns the app id that was set on it.
     */
    public String getAppId() { return "pmd"; }
}
