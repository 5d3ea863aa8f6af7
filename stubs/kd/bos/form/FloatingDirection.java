// Stand-in for the platform's placement of a floating form.
package kd.bos.form;

public enum FloatingDirection { RightCenter }
