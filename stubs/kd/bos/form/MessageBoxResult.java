// Stand-in for the platform's confirm answers; OK answers Yes.
package kd.bos.form;

public enum MessageBoxResult { Yes, No, Cancel }
