// Stand-in for the HR layer's person field: a basedata field over org persons.
package kd.bos.ext.hr.metadata.edit;

import kd.bos.form.field.BasedataEdit;

public class PersonEdit extends BasedataEdit {
}
