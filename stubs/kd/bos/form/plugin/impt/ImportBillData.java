// Stand-in for the platform's one imported bill: its row data as JSON.
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {
    private final JSONObject data;

    public ImportBillData(JSONObject data) { this.data = data; }
    public JSONObject getData() { return data; }
}
