/*
 * Stand-in for the host platform's log factory.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return (message, throwable) -> logger.log(Level.INFO, message, throwable);
    }
}
