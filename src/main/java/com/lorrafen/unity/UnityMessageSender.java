/*
 * Delivers messages to the registered JavaMessageHandler on the thread of the Handler created at
 * first registration. Before setMessageHandler runs, no Handler exists and sendMessage drops
 * each message with an error log line.
 */
package com.lorrafen.unity;

import android.os.Handler;

public class UnityMessageSender {

    private static JavaMessageHandler javaMessageHandler;
    private static Handler unityMainThreadHandler;

    static void sendMessage(String methodName, String params) {
        runOnUnityThread(() -> {
            JavaMessageHandler handler = javaMessageHandler;
            if (handler != null) {
                handler.onMessage(methodName, params);
            } else {
                UnityLog.e("Unable to send a message to unity. Make sure you registered message handler via UnityPlugin.RegisterMessageHandler");
            }
        });
    }

    public static void setMessageHandler(JavaMessageHandler handler) {
        javaMessageHandler = handler;
        if (unityMainThreadHandler == null) {
            // new Handler() binds to the calling thread's looper, so the first registration fixes
            // which thread runs every message.
            unityMainThreadHandler = new Handler();
        }
    }

    private static void runOnUnityThread(Runnable action) {
        Handler handler = unityMainThreadHandler;
        if (handler != null) {
            handler.post(action);
        } else {
            action.run();
        }
    }
}
