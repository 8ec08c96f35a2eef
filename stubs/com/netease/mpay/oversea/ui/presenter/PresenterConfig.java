/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): the page a presenter runs.
 */
package com.netease.mpay.oversea.ui.presenter;

public class PresenterConfig {
    private final String type;

    public PresenterConfig(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
