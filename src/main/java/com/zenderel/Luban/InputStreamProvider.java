/*
 * Opens an input stream on request, possibly throwing IOException, and reports a path string.
 */
package com.zenderel.Luban;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamProvider {
    InputStream open() throws IOException;

    String getPath();
}
