// Stand-in for the Unity host's UnityPlayer (com.unity3d.player): the view a Unity scene renders into,
// and the messages Android sends to the scene's objects. No Unity runtime exists here.
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An empty dark view where the scene would be. Every UnitySendMessage is recorded in order.
 *
 * <p>Test hooks: {@link #getSentMessages()} lists the recorded messages as
 * {gameObject, method, message} and {@link #clearSentMessages()} forgets them.
 */
public class UnityPlayer extends FrameLayout {
    private static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<>());

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(32, 32, 48));
    }

    /**
     * Sends a message to a method of a scene object; here it is recorded.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        sentMessages.add(new String[]{gameObject, methodName, message});
    }

    /**
     * Test hook: the messages sent so far, oldest first, each {gameObject, method, message}.
     */
    public static List<String[]> getSentMessages() {
        synchronized (sentMessages) {
            return new ArrayList<>(sentMessages);
        }
    }

    /**
     * Test hook: forgets the recorded messages.
     */
    public static void clearSentMessages() {
        sentMessages.clear();
    }
}
