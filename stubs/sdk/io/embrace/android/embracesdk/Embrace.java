/*
 * Stand-in for the Embrace SDK, which no registry serves: the members the game calls. A started
 * session keeps the breadcrumbs it is given, in memory and in the log; nothing is uploaded.
 */
package io.embrace.android.embracesdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Embrace {

    private static final Embrace instance = new Embrace();

    private final List<String> breadcrumbs = new ArrayList<>();

    private Embrace() {
    }

    public static Embrace getInstance() {
        return instance;
    }

    public synchronized void start(Context context) {
        Log.i("Embrace", "session started: " + context.getPackageName());
    }

    public synchronized void logBreadcrumb(String message) {
        breadcrumbs.add(message);
        Log.i("Embrace", "breadcrumb " + breadcrumbs.size() + ": " + message);
    }
}
