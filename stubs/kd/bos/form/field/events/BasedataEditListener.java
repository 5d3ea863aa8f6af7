// Stand-in for the platform's basedata binding listener.
package kd.bos.form.field.events;

public interface BasedataEditListener {
    void afterBindingData(AfterBindingDataEvent evt);
}
