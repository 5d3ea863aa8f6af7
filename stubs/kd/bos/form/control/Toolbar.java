// Stand-in for the platform's toolbar: records the items inserted into it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Toolbar extends Control {
    public final List<Map<String, Object>> items = new ArrayList<>();

    public void insertControls(int index, List<Map<String, Object>> controls) { items.addAll(Math.min(index, items.size()), controls); }
}
