/*
 * Relays each package broadcast to every registered PackageListener with the action and the data
 * URI's scheme-specific part, so "package:com.example.app" gives "com.example.app".
 */
package de.renberel.app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class PackageBroadcastReceiver extends BroadcastReceiver {

    private final ArrayList<PackageListener> listeners = new ArrayList<PackageListener>();

    public void addListener(PackageListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(PackageListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        final String packageName = intent.getData().getSchemeSpecificPart();
        // Listeners run under the list's lock, and one that adds or removes listeners inside
        // packageAction changes the list mid-iteration, causing ConcurrentModificationException.
        synchronized (listeners) {
            for (PackageListener listener: listeners) {
                listener.packageAction(action, packageName);
            }
        }
    }
}
