/*
 * Lists three ways a full-screen layout treats the notch area.
 */
package com.pelravex.project.x2.notchfit.args;

public enum NotchScreenType {
    /**
     * 全屏，内容展示到刘海区域
     */
    FULL_SCREEN,
    /**
     * 全屏，内容不展示到刘海区域
     */
    TRANSLUCENT,
    /**
     * 自定义
     */
    CUSTOM
}
