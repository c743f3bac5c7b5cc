package com.mobicware.immp.util;

// Stand-in for the engine's IMMP helpers (not served by any registry).
public class ImmUtil {

    public static String getOSType() {
        return System.getProperty("os.name");
    }
}
