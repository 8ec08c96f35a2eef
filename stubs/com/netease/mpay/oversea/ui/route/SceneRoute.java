/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): a route to a scene.
 */
package com.netease.mpay.oversea.ui.route;

import com.netease.mpay.oversea.common.Scene;

public class SceneRoute implements Route {
    public final Scene scene;

    public SceneRoute(Scene scene) {
        this.scene = scene;
    }
}
