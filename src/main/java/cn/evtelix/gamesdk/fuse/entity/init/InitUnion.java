/*
 * Holds one public field per part, and each stays null when that part was never set. toString
 * nests each part's own toString for logging.
 */
package cn.evtelix.gamesdk.fuse.entity.init;

/**
 * 聚合初始化返回的 union 部分：公告、更新、H5、投放SDK、实名开关
 */
public class InitUnion {

    public InitNotice init_notice;

    public InitUpdate init_update;

    public InitH5 init_h5;

    public InitTFSdk init_tf_sdk;

    public InitRealNameSwitch init_real_name_switch;

    @Override
    public String toString() {
        return "InitUnion{" +
                "init_notice=" + init_notice +
                ", init_update=" + init_update +
                ", init_h5=" + init_h5 +
                ", init_tf_sdk=" + init_tf_sdk +
                ", init_real_name_switch=" + init_real_name_switch +
                '}';
    }
}
