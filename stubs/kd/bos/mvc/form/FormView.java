// Stand-in for the platform's form view: opens a form with the plug-ins of its metadata in the host's event order,
// runs operations by type over the store, and records what the plug-ins ask (nothing is rendered).
package kd.bos.mvc.form;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import host.Store;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListView;

public class FormView implements IFormView {
    /** The server's own operation validators and plug-ins (licence occupancy among them), which this host does not
     * have: tests may set the errors or message they report; an error stops the operation's work. */
    public static BiConsumer<String, OperationResult> serverOperation = (key, result) -> { };
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.field.", "kd.bos.form.control.", "kd.bos.list.", "kd.bos.ext.hr.metadata.edit."};
    private static final Map<String, String> STATUS_CHANGES = Map.of("submit", "AB", "unsubmit", "BA", "audit", "BC", "invalid", "CD");
    private static int pages;

    protected final JSONObject conf = new JSONObject();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private String pageId;
    public final Map<String, Boolean> visible = new HashMap<>();
    public final Map<String, Boolean> enabled = new HashMap<>();
    public final Map<String, String> tips = new HashMap<>();
    public final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    public final List<String> notifications = new ArrayList<>();
    public final List<FormView> children = new ArrayList<>();
    public final List<Object[]> clientActions = new ArrayList<>();
    public String title;
    public String confirm;
    public boolean closed;
    private ConfirmCallBackListener confirmListener;
    private String confirmCustomValue;
    private FormShowParameter formShowParameter;
    private FormView parentView;
    private AbstractFormDataModel model;

    /** Opens a form (or a list, or a tree list) as showForm does; the entry point for a first form. */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        FormView view = !(parameter instanceof ListShowParameter) ? new FormView()
                : Store.form(parameter.getFormId()).getBooleanValue("tree") ? new TreeListView() : new ListView();
        view.init(parameter, parent);
        return view;
    }

    private void init(FormShowParameter parameter, FormView parent) {
        formShowParameter = parameter;
        parentView = parent;
        pageId = parameter.getPageId() != null ? parameter.getPageId() : "page" + ++pages;
        configure();
        for (Object type : conf.getJSONArray("plugins")) {
            AbstractFormPlugin plugin = (AbstractFormPlugin) newInstance(type.toString());
            plugin.setView(this);
            plugins.add(plugin);
            if (plugin instanceof StandardTreeListPlugin) {
                ((StandardTreeListPlugin) plugin).setTreeListView((TreeListView) this);
            }
        }
        if (parameter.getStatus() == null) {
            parameter.setStatus(parameter.getPkId() == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        }
        fire(p -> p.preOpenForm(new PreOpenFormEventArgs(parameter)));
        fire(AbstractFormPlugin::initialize);
        fire(p -> p.registerListener(new EventObject(this)));
        load(parameter.getPkId());
        bind();
    }

    /** The form's metadata; a list adds the list part of its bill form's metadata. */
    protected void configure() {
        conf.put("plugins", new JSONArray());
        merge(Store.form(formShowParameter.getFormId()));
    }

    /** Lists add up and maps merge, in a copy: the metadata itself stays as it is. */
    protected void merge(JSONObject part) {
        if (part != null) {
            part.forEach((k, v) -> {
                if (v instanceof JSONArray && conf.get(k) instanceof JSONArray) {
                    conf.getJSONArray(k).addAll((JSONArray) v);
                } else if (v instanceof JSONObject && conf.get(k) instanceof JSONObject) {
                    conf.getJSONObject(k).putAll((JSONObject) v);
                } else {
                    conf.put(k, v instanceof JSONObject ? new JSONObject((JSONObject) v) : v);
                }
            });
        }
    }

    /** The stored record with that pk, or new data with the defaults of the metadata. */
    private void load(Object pk) {
        String entity = Store.entityOf(formShowParameter.getFormId());
        DynamicObject stored = Store.get(entity, pk);
        model = new AbstractFormDataModel(this, stored == null ? new DynamicObject(entity) : stored.copy());
        if (stored == null) {
            model.beginInit();
            JSONObject defaults = conf.getJSONObject("defaults");
            if (defaults != null) {
                defaults.forEach(model::setValue);
            }
            model.endInit();
        }
    }

    protected void bind() {
        fire(p -> p.beforeBindData(new EventObject(this)));
        fire(p -> p.afterBindData(new EventObject(this)));
        controls.values().stream().filter(c -> c instanceof BasedataEdit).forEach(c -> ((BasedataEdit) c).bindValue());
    }

    public void fire(Consumer<AbstractFormPlugin> event) { plugins.forEach(event); }
    public List<AbstractFormPlugin> getPlugins() { return plugins; }
    public Map<String, Control> getControls() { return controls; }
    public Map<String, String> getPageCache() { return pageCache; }
    @Override public AbstractFormDataModel getModel() { return model; }
    @Override public FormShowParameter getFormShowParameter() { return formShowParameter; }
    @Override public String getEntityId() { return formShowParameter.getFormId(); }
    public FormView getParentView() { return parentView; }
    public String getPageId() { return pageId; }
    public OperationStatus getStatus() { return formShowParameter.getStatus(); }
    public void setStatus(OperationStatus status) { formShowParameter.setStatus(status); }

    /** The control of that key in the metadata, made on first use; null when the form has none. */
    @Override
    public <T> T getControl(String key) {
        Control control = controls.get(key);
        JSONObject types = conf.getJSONObject("controls");
        if (control == null && types != null && types.containsKey(key)) {
            String type = types.getString(key);
            control = new Control();
            for (String pkg : CONTROL_PACKAGES) {
                try {
                    control = (Control) newInstance(pkg + type);
                    break;
                } catch (IllegalStateException e) {
                    // not in this package
                }
            }
            control.init(this, key);
            controls.put(key, control);
        }
        return (T) control;
    }

    @Override public void setVisible(Boolean value, String... keys) { for (String k : keys) visible.put(k, value); }
    public void setEnable(Boolean value, String... keys) { for (String k : keys) enabled.put(k, value); }
    public void setFormTitle(LocaleString text) { title = text.getLocaleValue(); }
    public void showTipNotification(String text) { notifications.add("tip:" + text); }
    public void showErrorNotification(String text) { notifications.add("error:" + text); }
    public void showSuccessNotification(String text) { notifications.add("success:" + text); }
    /**
     * updateView does nothing here, as nothing is rendered; the platform's view pushes the changed
     * control values to the client.
     */
    public void updateView() { }
    public void updateView(String key) { }
    public void updateControlMetadata(String key, Map<String, Object> metadata) { controlMetadata.put(key, metadata); }
    /**
     * sendFormAction drops the given view's pending actions here, where the platform's view sends
     * them to the client.
     */
    public void sendFormAction(FormView view) { }
    /**
     * Any service type is answered with an IClientViewProxy that only records each action and its
     * parameter in clientActions, so asking for any other type fails the cast with a
     * ClassCastException; the platform's view returns a service of the type asked for.
     */
    public <T> T getService(Class<T> type) { return type.cast((IClientViewProxy) (action, param) -> clientActions.add(new Object[]{action, param})); }

    public void showForm(FormShowParameter parameter) { children.add(open(parameter, this)); }

    /**
     * Nothing is read back from the event, so the view is marked closed whatever the beforeClosed
     * handlers do; on the platform, a beforeClosed handler that cancels the event keeps the form
     * open.
     */
    public void close() {
        fire(p -> p.beforeClosed(new BeforeClosedEvent(this)));
        closed = true;
    }

    public void showConfirm(String text, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener,
                            Map<Integer, String> buttons, String customValue) {
        confirm = text;
        confirmListener = listener;
        confirmCustomValue = customValue;
    }

    public void showConfirm(String text, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        showConfirm(text, null, options, type, listener, null, null);
    }

    /** The user answers the open confirm; its plug-in gets the answer. */
    public void answer(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirmListener;
        confirm = null;
        listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result, confirmCustomValue));
    }

    /** The user clicks a toolbar item (beforeItemClick, itemClick, then its operation) or a button. */
    public void click(String key) {
        JSONObject items = conf.getJSONObject("items");
        String operation = items != null && items.containsKey(key) ? items.getString(key) : insertedItemOperation(key);
        Control control = getControl(key);
        if (control != null && !control.getClickListeners().isEmpty()) {
            control.getClickListeners().forEach(p -> p.click(new EventObject(control)));
            return;
        }
        BeforeItemClickEvent before = new BeforeItemClickEvent(this, key);
        fire(p -> p.beforeItemClick(before));
        if (!before.isCancel()) {
            fire(p -> p.itemClick(new ItemClickEvent(this, key)));
            invokeOperation(operation);
        }
    }

    /** The operationKey of an item that a plug-in inserted into a toolbar, else the key itself. */
    private String insertedItemOperation(String key) {
        return controls.values().stream().filter(c -> c instanceof Toolbar).flatMap(c -> ((Toolbar) c).items.stream())
                .filter(item -> key.equals(item.get("key"))).map(item -> (String) item.get("operationKey")).findFirst().orElse(key);
    }

    /** beforeDoOperation (a cancel stops), the host's work by operation type, then afterDoOperation. */
    public OperationResult invokeOperation(String key) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new FormOperate(key));
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return null;
        }
        OperationResult result = new OperationResult();
        JSONObject types = conf.getJSONObject("ops");
        serverOperation.accept(key, result);
        if (result.isSuccess()) {
            execute(types != null && types.containsKey(key) ? types.getString(key) : key, result);
        }
        fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(this, key, result)));
        return result;
    }

    protected void execute(String type, OperationResult result) {
        DynamicObject data = model.getDataEntity();
        if ("refresh".equals(type)) {
            load(data.getPkValue());
            bind();
        } else if ("delete".equals(type)) {
            Store.delete(data.getEntityName(), data.getPkValue());
        } else {
            change(data, type, result);
        }
    }

    /** save stores the record; submit, unsubmit, audit and invalid move billstatus, or give an error for a record in another status. */
    protected static void change(DynamicObject record, String type, OperationResult result) {
        String move = STATUS_CHANGES.get(type);
        if (move != null && !String.valueOf(move.charAt(0)).equals(record.getString("billstatus"))) {
            result.addError(record.getPkValue(), record.getString("billno"), "单据状态不符，不能执行此操作。", ErrorLevel.Error);
        } else if (move != null || "save".equals(type)) {
            if (move != null) {
                record.set("billstatus", String.valueOf(move.charAt(1)));
            }
            Store.save(record);
        }
    }

    private static Object newInstance(String type) {
        try {
            return Class.forName(type).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type, e);
        }
    }
}
