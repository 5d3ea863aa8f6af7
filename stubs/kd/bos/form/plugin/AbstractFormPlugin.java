// Stand-in for the platform's form plug-in base: its view, and every event as a no-op.
package kd.bos.form.plugin;

import java.util.EventObject;
import java.util.Map;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.mvc.form.FormView;

public class AbstractFormPlugin {
    private FormView view;

    public void setView(FormView view) { this.view = view; }
    public FormView getView() { return view; }
    public AbstractFormDataModel getModel() { return view.getModel(); }
    public <T> T getControl(String key) { return view.getControl(key); }
    /**
     * The page cache here is a plain map taken from the view, where the platform returns an
     * IPageCache.
     */
    public Map<String, String> getPageCache() { return view.getPageCache(); }

    public void addClickListeners(String... keys) {
        for (String key : keys) {
            ((Control) view.getControl(key)).addClickListener(this);
        }
    }

    /** The host hands every toolbar item click to all plug-ins of the view. */
    public void addItemClickListeners(String... keys) { }

    public void preOpenForm(PreOpenFormEventArgs e) { }
    public void initialize() { }
    public void registerListener(EventObject e) { }
    public void beforeBindData(EventObject e) { }
    public void afterBindData(EventObject e) { }
    public void propertyChanged(PropertyChangedArgs e) { }
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) { }
    public void beforeItemClick(BeforeItemClickEvent e) { }
    public void itemClick(ItemClickEvent e) { }
    public void click(EventObject e) { }
    public void beforeDoOperation(BeforeDoOperationEventArgs e) { }
    public void afterDoOperation(AfterDoOperationEventArgs e) { }
    public void confirmCallBack(MessageBoxClosedEvent e) { }
    public void afterImportData(ImportDataEventArgs e) { }
    public void beforeClosed(BeforeClosedEvent e) { }
}
