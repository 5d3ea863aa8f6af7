// Stand-in for the platform's date field: records its minimum date.
package kd.bos.form.field;

import java.util.Date;

public class DateEdit extends FieldEdit {
    public Date minDate;

    public void setMinDate(Date minDate) { this.minDate = minDate; }
}
