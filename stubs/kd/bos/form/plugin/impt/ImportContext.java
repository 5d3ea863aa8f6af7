// Stand-in for the platform's import context; the import form's view is kept private, as the host does.
package kd.bos.form.plugin.impt;

import kd.bos.mvc.form.FormView;

public class ImportContext {
    private final FormView view;

    public ImportContext(FormView view) { this.view = view; }
}
