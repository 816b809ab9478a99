package com.evrebex.synevel.screensharesdk.photo;

/**
 * 图片投放常量
 */
public interface PhotoConstant {
    // 无动画
    int ANIMATION_NONE = 0;
    // 向左切换，旧的图像从右边划出，新的图像从左边划入
    int ANIMATION_LEFT = 1;
    // 向右切换，旧的图像从左边划出，新的图像从右边划入
    int ANIMATION_RIGHT = 2;
    // 最大放大倍数
    double MAX_ZOOM_IN = 3.0;
}
