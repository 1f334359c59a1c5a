package cn.evtelix.gamesdk.base.entity;

import java.io.Serializable;

/**
 * Extra options a game may attach to GameInitInfo. Nothing reads any of them yet; it is only
 * carried along, so it holds no fields and is Serializable like GameInitInfo.
 */
public class Config implements Serializable {
}
