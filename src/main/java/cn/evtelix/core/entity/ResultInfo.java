package cn.evtelix.core.entity;

/**
 * 请求返回结果：code 为 0 表示成功，data 为业务数据的 JSON 文本
 */
public class ResultInfo {

    /** 返回码，默认为 -1 */
    public int code = -1;
    /** 返回信息 */
    public String msg;
    /** 具体的业务数据（JSON 文本） */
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
