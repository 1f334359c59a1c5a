/*
 * Holds fixed version constants for the fuse layer: a numeric code and two version name strings.
 */
package cn.evtelix.gamesdk.fuse;

public class Version {
    //版本号
    public static final int FUSE_VERSION_CODE = 100;
    //版本名
    public static final String FUSE_VERSION_NAME = "1.0.0";
    //服务版本号
    public static final String SERVER_VERSION = "1.0.0";
}
