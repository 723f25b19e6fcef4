// Small working replacement for the outside inutils4j library: only the member that this project calls.
package org.beldalia.inutils4j;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class MyStreamUtils {

    public static String readContent(InputStream is) throws IOException {
        return new String(is.readAllBytes(), StandardCharsets.UTF_8);
    }
}
