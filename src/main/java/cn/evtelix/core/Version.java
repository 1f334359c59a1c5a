/*
 * Holds the SDK version as a display name and a matching integer code, 1.0.1 and 101.
 */
package cn.evtelix.core;

public class Version {

    public static final String HL_VERSION_NAME = "1.0.1";

    public static final int HL_VERSION_CODE = 101;
}
