package cn.evtelix.gamesdk.base.inter;

import cn.evtelix.gamesdk.base.entity.ResultInfo;

/**
 * Reply of one server request (see cn.evtelix.gamesdk.fuse.nat.VolleyRequest); called on the main thread.
 */
public interface IRequestCallback {

    void onResponse(ResultInfo resultInfo);

}
