/*
 * Marks the fseq, person.headsculpture, pmdfile.name and pmdfile.billno list columns as fixed
 * before the list columns are created. A key that the list does not contain returns null and is
 * skipped.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import java.util.Arrays;
import java.util.List;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class PerffileModifyListPlugin extends HRDataBaseList {
	
	@Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        List<String> fixedColumnList = Arrays.asList("fseq", "person.headsculpture","pmdfile.name", "pmdfile.billno");
        fixedColumnList.forEach((column) -> {
            if (args.getListColumn(column) != null) {
            	args.getListColumn(column).setFixed(true);
            }

        });
    }
}
