package cn.evtelix.gamesdk.base.inter;

import android.graphics.Bitmap;
import android.view.animation.Animation;

/**
 * Receives the welcome image, its animation, and the success or failure result of loading it.
 */
public interface IWelcome {

    /**
     * 加载图片成功
     * @param bitmap Bitmap 图片
     */
    void onLoadImage(Bitmap bitmap);

    /**
     * 成功回调
     * @param jsonString String
     */
    void onSuccess(String jsonString);

    /**
     * 失败回调
     * @param msg String
     * @param error int
     */
    void onFailure(String msg, int error);

    /**
     * 设置动画的效果
     * @param animation Animation
     */
    void setAnimation(Animation animation);
}
