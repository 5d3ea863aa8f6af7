// Stand-in for the platform's event before the list data provider is made; a plug-in may replace it.
package kd.bos.form.events;

import kd.bos.mvc.list.ListDataProvider;

public class BeforeCreateListDataProviderArgs {
    private ListDataProvider listDataProvider = new ListDataProvider();

    public ListDataProvider getListDataProvider() { return listDataProvider; }
    public void setListDataProvider(ListDataProvider provider) { this.listDataProvider = provider; }
}
