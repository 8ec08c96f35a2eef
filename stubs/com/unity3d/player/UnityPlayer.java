/*
 * Plain stand-in for the Unity engine's player (the engine is not rebuilt): the view the engine
 * would draw into, and UnitySendMessage, which the engine would route to a game object's
 * method. Here each message is printed as "UnitySendMessage <object>.<method>(<arg>)" and kept
 * for the engine side to read.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    private static final List<String> SENT = new ArrayList<String>();

    public UnityPlayer(Activity activity) {
        super(activity);
        setBackgroundColor(Color.BLACK);
    }

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        String line = "UnitySendMessage " + gameObject + "." + method + "(" + arg + ")";
        synchronized (SENT) {
            SENT.add(line);
        }
        System.out.println(line);
    }

    /** The messages sent so far, oldest first. */
    public static List<String> getSentMessages() {
        synchronized (SENT) {
            return new ArrayList<String>(SENT);
        }
    }

    /**
     * Empty in this stub, unlike Unity's player, which pauses the engine.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void quit() {
    }
}
