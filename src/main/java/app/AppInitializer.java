/*
 * Holds one process-wide Jackson mapper, built when the class loads, that skips JSON fields the
 * target classes do not declare instead of failing on them.
 */
package app;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Shared set-up: the JSON mapper that reads the Xtream answers, which carry many fields the
 * models do not keep.
 */
public final class AppInitializer {
    public static ObjectMapper jsonMapper;

    static {
        initialize();
    }

    /**
     * Makes the mapper once; later calls keep it.
     */
    public static synchronized void initialize() {
        // The null check under the class lock means repeat calls, even from several threads, keep
        // the first mapper.
        if (jsonMapper == null) {
            jsonMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }
    }
}
