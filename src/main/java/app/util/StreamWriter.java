/*
 * Callback that writes content into a supplied OutputStreamWriter and lets IOException propagate.
 */
package app.util;

import java.io.IOException;
import java.io.OutputStreamWriter;

public interface StreamWriter {
    void    write(OutputStreamWriter writer) throws IOException;
}
