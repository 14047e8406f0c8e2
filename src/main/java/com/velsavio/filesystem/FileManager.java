/*
 * The engine's file access from Java: a storage type of the engine and a path relative to it name
 * a file, either in the APK's assets or in the app's files.
 */
package com.velsavio.filesystem;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import com.velsavio.framework.Velsavio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class FileManager {

    /** The APK's assets, which the game ships with. */
    public static final int STORAGE_BUNDLE = 0;

    /** The engine's temporary files, in the app's files under Contents/Caches, as the other bridges read them. */
    public static final int STORAGE_TEMP = 1;

    private FileManager() {
    }

    /**
     * Opens the file for reading; the caller closes the descriptor. Throws when the storage type is
     * unknown or the file cannot be opened (an asset must be stored uncompressed).
     */
    public static AssetFileDescriptor getAssetFileDescriptor(int storageType, String relativePath) throws IOException {
        Activity activity = Velsavio.getActivity();
        switch (storageType) {
            case STORAGE_BUNDLE:
                return activity.getAssets().openFd(relativePath);
            case STORAGE_TEMP:
                File file = new File(activity.getFilesDir(), "Contents/Caches/" + relativePath);
                return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
            default:
                throw new FileNotFoundException("Unknown storage type " + storageType + " for " + relativePath);
        }
    }
}
