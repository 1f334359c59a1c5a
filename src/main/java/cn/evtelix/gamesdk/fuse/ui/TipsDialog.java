package cn.evtelix.gamesdk.fuse.ui;

import android.content.Context;

/**
 * 聚合提示弹窗，即 cn.evtelix.core.ui.dialog.TipsDialog：标题(可无)、内容、左按钮，可选右按钮
 */
public class TipsDialog extends cn.evtelix.core.ui.dialog.TipsDialog {

    /**
     * @param cancelable 返回键/点击外部是否可关闭
     * @param hasRight   是否显示右侧按钮
     */
    public TipsDialog(Context context, boolean cancelable, boolean hasRight) {
        super(context, cancelable, hasRight);
    }
}
