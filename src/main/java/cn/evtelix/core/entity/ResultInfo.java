package cn.evtelix.core.entity;

/**
 * 请求返回结果，即 cn.evtelix.gamesdk.base.entity.ResultInfo：code 为 0 表示成功，data 为业务数据的 JSON 文本
 */
public class ResultInfo extends cn.evtelix.gamesdk.base.entity.ResultInfo {

}
