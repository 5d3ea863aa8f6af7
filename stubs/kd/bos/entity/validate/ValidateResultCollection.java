// Stand-in for the platform's validation of an operation: the validators that reported errors.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection {
    private final List<ValidateResult> validateErrors = new ArrayList<>();

    public List<ValidateResult> getValidateErrors() { return validateErrors; }
    public int errorSize() { return validateErrors.stream().mapToInt(r -> r.getAllErrorInfo().size()).sum(); }
    public boolean isSuccess() { return errorSize() == 0; }
}
