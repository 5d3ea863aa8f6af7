/*
 * Base class for UI tests. Before each test it reloads demo/data.json into Store, signs in as user
 * 1 and resets FormView.serverOperation to a no-op, so data, user and server behaviour changed by
 * an earlier test do not carry over. Helpers open forms and lists, pick the newest child view,
 * find a list row by primary key and click an item while a chosen server callback runs.
 */
package kd.opmc.pmd.formplugin.web;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;

import host.Store;
import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

/**
 * Opens forms and lists in the stand-in host over the demo data, signed in as the demo user (1).
 */
public abstract class HostTestBase {
    @BeforeEach
    void loadDemoData() {
        Store.load("demo/data.json");
        RequestContext.get().setCurrUserId(1L);
        // A test that installs its own server callback through clickWithServer or by direct
        // assignment keeps it until the next test starts here.
        FormView.serverOperation = (key, result) -> { };
    }

    protected static FormView open(String formId, Object pkId) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        return FormView.open(parameter, null);
    }

    protected static <T extends ListView> T openList(String formId, String billFormId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        parameter.setBillFormId(billFormId);
        // The cast is unchecked: the caller's target type decides the view class, and a wrong type
        // fails with ClassCastException where the result is assigned.
        return (T) FormView.open(parameter, null);
    }

    protected static FormView lastChild(FormView view) {
        // The last child is the form most recently opened from this view. With no children the
        // call throws IndexOutOfBoundsException.
        return view.children.get(view.children.size() - 1);
    }

    protected static int rowOf(ListView list, long pk) {
        for (int i = 0; i < list.rows.size(); i++) {
            // getLong gives a primitive, so == compares values, not Long identities.
            if (list.rows.get(i).getLong("id") == pk) {
                return i;
            }
        }
        // Throwing AssertionError makes a missing row fail the test with the key in the message.
        throw new AssertionError("no row " + pk);
    }

    /** Clicks the item while the server reports what the given step sets; returns the notifications that follow. */
    protected static List<String> clickWithServer(FormView view, String key, BiConsumer<String, OperationResult> server) {
        // The callback stays installed after this call returns.
        FormView.serverOperation = server;
        // Clearing first means the returned list holds only the notifications from this click.
        view.notifications.clear();
        view.click(key);
        // A copy is returned, so later clicks on the same view do not change lists already handed
        // out.
        return new ArrayList<>(view.notifications);
    }

    protected static List<Long> ids(List<DynamicObject> records) {
        return records.stream().map(r -> r.getLong("id")).collect(Collectors.toList());
    }
}
