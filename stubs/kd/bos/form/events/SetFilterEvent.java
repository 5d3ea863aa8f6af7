// Stand-in for the platform's list filter event: the plug-ins' filters and the main-org filter.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent {
    private final List<QFilter> qFilters = new ArrayList<>();
    private QFilter mainOrgQFilter;

    public List<QFilter> getQFilters() { return qFilters; }
    public QFilter getMainOrgQFilter() { return mainOrgQFilter; }
    public void setMainOrgQFilter(QFilter mainOrgQFilter) { this.mainOrgQFilter = mainOrgQFilter; }
}
