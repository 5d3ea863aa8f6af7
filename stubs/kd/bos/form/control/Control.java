// Stand-in for the platform's form control: a key on a view, and the plug-ins listening to its clicks.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;

public class Control {
    protected final List<AbstractFormPlugin> clickListeners = new ArrayList<>();
    protected FormView view;
    protected String key;

    public void init(FormView view, String key) {
        this.view = view;
        this.key = key;
    }

    public String getKey() { return key; }
    public void addClickListener(AbstractFormPlugin plugin) { clickListeners.add(plugin); }
    public List<AbstractFormPlugin> getClickListeners() { return clickListeners; }
}
