// Stand-in for the performance base app's field tips: the tip configured for a form's field (pbs_fieldtips) is shown on it.
package kd.opmc.pbs.business.tips;

import java.util.Arrays;
import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ShowConfigTipsUtils {
    public static void showPanelOrControlTips(IFormView view, String key, String formId) {
        List<DynamicObject> tips = Store.query("pbs_fieldtips", Arrays.asList(new QFilter("form", "=", formId), new QFilter("field", "=", key)), null);
        if (!tips.isEmpty()) {
            ((FormView) view).tips.put(key, tips.get(0).getString("tips"));
        }
    }
}
