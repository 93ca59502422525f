package com.telbero.hyg;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The mod's log, named after the mod.
 */
public final class HygLog {

    private static final Logger LOG = LogManager.getLogger(Reference.MOD_ID);

    private HygLog() {
    }

    public static void error(String message) {
        LOG.error(message);
    }
}
