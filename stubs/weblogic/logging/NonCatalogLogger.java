// Stand-in for the application server's logging API: writes each entry to standard error.
package weblogic.logging;

public class NonCatalogLogger {
    private final String name;

    public NonCatalogLogger(String name) {
        this.name = name;
    }

    /**
     * Prints debug entries every time, unlike the server's logger, which drops them below its
     * configured severity.
     */
    public void debug(String message) {
        log("Debug", message, null);
    }

    public void debug(String message, Throwable t) {
        log("Debug", message, t);
    }

    public void info(String message, Throwable t) {
        log("Info", message, t);
    }

    public void warning(String message, Throwable t) {
        log("Warning", message, t);
    }

    public void error(String message) {
        log("Error", message, null);
    }

    public void error(String message, Throwable t) {
        log("Error", message, t);
    }

    private void log(String severity, String message, Throwable t) {
        System.err.println("<" + severity + "> <" + name + "> " + message + (t == null ? "" : " " + t));
    }
}
