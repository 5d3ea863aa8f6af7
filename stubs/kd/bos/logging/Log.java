// Stand-in for the platform's logger, over java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    Log(String name) { logger = Logger.getLogger(name); }
    /**
     * Every {} becomes {0}, so each placeholder shows the first argument, unlike the platform's
     * logger, which fills them in order.
     */
    public void info(String text, Object... args) { logger.log(Level.INFO, text.replace("{}", "{0}"), args); }
    public void error(Object error) { logger.log(Level.SEVERE, String.valueOf(error), error instanceof Throwable ? (Throwable) error : null); }
}
