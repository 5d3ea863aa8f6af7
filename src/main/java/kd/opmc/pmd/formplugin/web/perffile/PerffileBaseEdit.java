/*
 * Restricts the person picker on the pmdperson field to records whose bussinessfield.id equals
 * 105010, by registering this plugin as that field's before-select listener.
 */
package kd.opmc.pmd.formplugin.web.perffile;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class PerffileBaseEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BasedataEdit pmdPerson = this.getView().getControl("pmdperson");
		// The control is used without a null check, so the form must contain a pmdperson basedata
		// field.
		pmdPerson.addBeforeF7SelectListener(this);
	}

	/**
	 * 人员F7按业务领域（bussinessfield.id = 105010）过滤
	 *
	 * @param beforeF7SelectEvent
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		String fieldKey = ((Control)beforeF7SelectEvent.getSource()).getKey();
		// The key check limits the filter to pmdperson if this listener is attached elsewhere.
		if (HRStringUtils.equals("pmdperson", fieldKey)) {
			QFilter idFilter = new QFilter("bussinessfield.id", "=", 105010L);
			beforeF7SelectEvent.getCustomQFilters().add(idFilter);
		}
	}

}
