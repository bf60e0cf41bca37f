/*
 * Renders a throwable's full stack trace, including its causes, into a string through an in-memory
 * writer.
 */
package common;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ErrorFormatter {

    /** The stack trace of the error as text. */
    public static String format(Throwable error) {
        StringWriter writer = new StringWriter();
        error.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
