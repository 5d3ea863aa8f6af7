// Stand-in for the platform's toolbar item metadata.
package kd.bos.metadata.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class BarItemAp {
    private final Map<String, Object> control = new HashMap<>();

    public void setKey(String key) { control.put("key", key); }
    public void setName(LocaleString name) { control.put("name", name.getLocaleValue()); }
    public void setOperationKey(String operationKey) { control.put("operationKey", operationKey); }
    public Map<String, Object> createControl() { return new HashMap<>(control); }
}
