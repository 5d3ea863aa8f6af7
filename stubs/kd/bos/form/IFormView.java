// Stand-in for the platform's view interface: the members the plug-ins call through it (FormView does the work).
package kd.bos.form;

import kd.bos.entity.datamodel.AbstractFormDataModel;

public interface IFormView {
    AbstractFormDataModel getModel();
    <T> T getControl(String key);
    FormShowParameter getFormShowParameter();
    String getEntityId();
    void setVisible(Boolean visible, String... keys);
}
