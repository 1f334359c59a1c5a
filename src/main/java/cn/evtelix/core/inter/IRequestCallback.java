package cn.evtelix.core.inter;

import cn.evtelix.core.entity.ResultInfo;

/**
 * Reply of one server request (see cn.evtelix.core.nat.VolleyRequest); called on the main thread.
 */
public interface IRequestCallback {

    void onResponse(ResultInfo resultInfo);

}
