// Stand-in for the platform's operation result: validation errors, bill numbers by pk, message.
package kd.bos.entity.operate.result;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {
    private final ValidateResultCollection validateResult = new ValidateResultCollection();
    private final Map<Object, String> billNos = new HashMap<>();
    private String message;
    public boolean showMessage = true;

    public ValidateResultCollection getValidateResult() { return validateResult; }
    public Map<Object, String> getBillNos() { return billNos; }
    public boolean isSuccess() { return validateResult.isSuccess(); }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public void setShowMessage(boolean showMessage) { this.showMessage = showMessage; }

    /** One validator's error about a record; billNos keeps the record's number by its pk text. */
    public void addError(Object pk, String billNo, String text, ErrorLevel level) {
        if (validateResult.getValidateErrors().isEmpty()) {
            validateResult.getValidateErrors().add(new ValidateResult());
        }
        validateResult.getValidateErrors().get(0).getAllErrorInfo().add(new OperateErrorInfo(pk, text, level));
        billNos.put(String.valueOf(pk), billNo);
    }
}
