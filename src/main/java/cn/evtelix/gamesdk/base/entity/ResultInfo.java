/*
 * Plain result holder. code stays -1 until a caller sets it, and data carries the business payload
 * as a string.
 */
package cn.evtelix.gamesdk.base.entity;

/**
 * 公用的基础返回结果类型
 */
public class ResultInfo {

    /** 返回码，默认为 -1 */
    public int code = -1;
    /** 返回信息 */
    public String msg;
    /** 具体的业务数据 */
    public String data;

    @Override
    public String toString() {
        return "ResultInfo{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data='" + data + '\'' +
                '}';
    }

}
