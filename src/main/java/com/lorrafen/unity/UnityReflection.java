package com.lorrafen.unity;

/**
 * Reports whether the Unity player class is loadable; any load failure means false.
 */
public final class UnityReflection {

    public static boolean isUnityApp() {
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
            return true;
        } catch (Error | Exception e) {
            return false;
        }
    }
}
