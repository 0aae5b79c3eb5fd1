package com.quanoria.logger;

/**
 * Logger. Levels: 0 debug, 1 info, 2 warning, 3 error.
 */
public interface ILogger {

    String[] LEVEL = { "DEBUG: ", "INFO: ", "WARN: ", "ERROR: " };

    void log(int level, String message, Throwable t, Object... rest);
}
