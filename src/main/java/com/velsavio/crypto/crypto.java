/*
 * The engine's crypto as the Adjust wrapper calls it. The Adjust config file may be encrypted with
 * the engine's own tooling; this build holds no decoder for it (README), so no key is derived and
 * nothing is decrypted: each call gives the failure that the caller reports.
 */
package com.velsavio.crypto;

public final class crypto {

    private crypto() {
    }

    /**
     * Gives no key: the engine's key derivation is not part of this build.
     */
    public static byte[] deriveKey(String password, int keyLength, byte[] salt, int iterations) {
        return null;
    }

    /**
     * Gives null, the failure result: the engine's cipher is not part of this build.
     */
    public static byte[] decryptAES128(byte[] data, byte[] key, byte[] iv) {
        return null;
    }
}
