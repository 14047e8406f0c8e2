/*
 * Lazily reads two string settings, APIKey and gameId, from a property list the first time either
 * getter is called. The file is looked for first in the app files directory under Contents/Caches,
 * then among the bundled assets at the root and under unpack/. init must supply an activity before
 * the first getter call, or loading logs an error and the getters return null. The loaded flag is
 * set only after both keys are found as non-empty strings, so any failure leaves both null and the
 * next getter call tries the whole load again.
 */
package com.velsavio.nucleus;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class BunchKeysReader
{
    private static final String logDomain = "BunchKeysReader";

    private static String s_gameId;
    private static String s_APIKey;
    private static boolean s_keysLoaded = false;

    private static String k_filename = "BunchKeys.plist";
    private static Activity _activity;

    public static String gameId()
    {
        // Each call retries the load until it has succeeded once, so a failing file is read and
        // parsed again on every call.
        if(!s_keysLoaded)
        {
            loadDataFromFile();
        }

        return s_gameId;
    }

    public static String APIKey()
    {
        if(!s_keysLoaded)
        {
            loadDataFromFile();
        }

        return s_APIKey;
    }

    public static void init(Activity activity)
    {
        _activity = activity;
    }

    private static void loadDataFromFile()
    {
        if(s_keysLoaded)
            return;

        // Without an activity there is no files directory or asset manager, so nothing is read and
        // the loaded flag stays false.
        if(_activity == null)
        {
            Log.e(logDomain, "Activity not set, cannot load data");
            return;
        }

        byte []dataBytes = null;

        try
        {
            // Initialization file
            String path = _activity.getFilesDir().getAbsolutePath() + "/Contents/Caches";
            File targetFile = new File(path + "/" + k_filename);

            // A missing or unreadable cache file leaves dataBytes null, which sends the lookup on
            // to the bundled assets.
            if (targetFile.canRead() && targetFile.isFile())
            {
                int dataSize = (int)targetFile.length();
                dataBytes = new byte[dataSize];

                InputStream inputStream = new FileInputStream(targetFile);
                inputStream.read(dataBytes, 0, dataSize);
                inputStream.close();
            }
        }
        catch(Exception e)
        {
            Log.e(logDomain, String.format("Error loading initialization file at TEMP, k_filename=\"%s\" | error=\"%s\"", k_filename, e.toString()));
            // An exception while reading the cache file returns at once, so the assets are not
            // tried on this call.
            return;
        }

        if(dataBytes == null)
        {
            String[] paths = { "", "unpack/" };
            AssetManager am = _activity.getAssets();

            int dataSize = 0;

            for(int i = 0; i < paths.length; ++i)
            {
                try
                {
                    InputStream inputStream = am.open(paths[i] + k_filename, AssetManager.ACCESS_BUFFER); // Prefetch file content into internal buffer
                    // The buffer is sized from available() on the asset stream.
                    dataSize = inputStream.available();
                    dataBytes = new byte[dataSize];
                    inputStream.read(dataBytes, 0, dataSize);
                    inputStream.close();

                    break; // We got it, quit loop
                }
                catch(FileNotFoundException e)
                {
                    // A missing file is logged only after the last location fails, so finding it
                    // under unpack/ after missing it at the root logs nothing; other exceptions
                    // are logged at each location and the loop moves on.
                    if(i == paths.length-1)
                    {
                        Log.e(logDomain, String.format("Error loading initialization file at BUNDLE, k_filename=\"%s\" error=\"%s\"", k_filename, e.toString()));
                    }
                }
                catch(Exception e)
                {
                    Log.e(logDomain, String.format("Error loading initialization file at BUNDLE, k_filename=\"%s\" error=\"%s\"", k_filename, e.toString()));
                }
            }
        }

        // Parsing still goes ahead after this log; loadKeysFromData rejects anything that does not
        // yield a dictionary.
        if(dataBytes == null || dataBytes.length == 0)
        {
            Log.e(logDomain, "Something went wrong reading bunch keys file");
        }

        loadKeysFromData(dataBytes);
    }

    private static void loadKeysFromData(byte[] buffer)
    {
        NSObject pl = null;

        try
        {
            pl = PropertyListParser.parse(buffer);
        }
        catch(Exception e)
        {
            Log.e(logDomain, "Error deserializing plist data");
        }

        // instanceof is false for null, so a parse failure that left pl null also ends here.
        if(!(pl instanceof NSDictionary))
        {
            Log.e(logDomain, "Invalid plist data: root object is not a dictionary");
            return;
        }

        // Pairs each required key name with the object found for it, so every key can be checked
        // before either static field is set.
        class BunchDictElement
        {
            public BunchDictElement(String k) {key = k;};

            public final String key;
            public NSObject object;
        }

        // The order matters: index 0 is read as APIKey and index 1 as gameId when the fields are
        // stored.
        BunchDictElement []bunchKeysElements = new BunchDictElement[]
        {
            new BunchDictElement("APIKey"),
            new BunchDictElement("gameId")
        };

        NSDictionary rootObject = (NSDictionary)pl;

        for(int i = 0; i < bunchKeysElements.length; ++ i)
        {
            BunchDictElement element = bunchKeysElements[i];

            NSObject object = rootObject.objectForKey(element.key);

            // A missing, non-string or empty value returns before anything is stored, so the keys
            // load all together or not at all.
            if(object == null)
            {
                Log.e(logDomain, String.format("Element %s is null", element.key));
                return;
            }

            // Exact class equality is used, so only an NSString passes and any subclass is
            // rejected.
            if(!object.getClass().equals(NSString.class))
            {
                Log.e(logDomain, String.format("Invalid plist data: wrong type for %s object", element.key));
                return;
            }

            if(((NSString)object).getContent().isEmpty() )
            {
                Log.e(logDomain, String.format("Element %s is empty", element.key));
                return;
            }

            element.object = object;
        }

        // All is well, save local data
        s_APIKey = bunchKeysElements[0].object.toString();
        s_gameId = bunchKeysElements[1].object.toString();

        s_keysLoaded = true;
    }
}
