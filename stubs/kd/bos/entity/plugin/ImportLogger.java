// Stand-in for the platform's import log: the messages of refused rows, by row number.
package kd.bos.entity.plugin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImportLogger {
    public final Map<Object, List<String>> refused = new LinkedHashMap<>();
    public int imported;
}
