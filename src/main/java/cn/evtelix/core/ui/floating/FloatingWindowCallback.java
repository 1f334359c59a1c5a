package cn.evtelix.core.ui.floating;

import android.widget.ImageView;

/**
 * What FloatingWindow asks of its owner: the ball's icon for the side it sits on, and the menu a
 * tap opens.
 */
public interface FloatingWindowCallback {

    void onUpdateBallView(ImageView ballView, boolean isLeft, boolean isExpand);

    void onExpandMenu(boolean isExpand);
}
