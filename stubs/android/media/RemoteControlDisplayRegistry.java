/*
 * Host stand-in: the remote control display registration of Android 4.x's AudioManager
 * (registerRemoteControlDisplay, unregisterRemoteControlDisplay), which Android 15 no longer has.
 * It keeps the registered displays, and a music player reaches them through it to push what the
 * platform pushed: the current client with its media button intent, the metadata, the play state.
 */
package android.media;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RemoteControlDisplayRegistry {

    private static final List<IRemoteControlDisplay> sDisplays =
            new CopyOnWriteArrayList<IRemoteControlDisplay>();

    private RemoteControlDisplayRegistry() {
    }

    public static void registerRemoteControlDisplay(IRemoteControlDisplay display) {
        if (!sDisplays.contains(display)) {
            sDisplays.add(display);
        }
    }

    public static void unregisterRemoteControlDisplay(IRemoteControlDisplay display) {
        sDisplays.remove(display);
    }

    public static List<IRemoteControlDisplay> getRegisteredDisplays() {
        return sDisplays;
    }

    /**
     * A player becomes the current client: every display learns its generation id and the
     * intent that takes its media buttons.
     */
    public static void setCurrentClient(int generationId, PendingIntent mediaIntent)
            throws RemoteException {
        for (IRemoteControlDisplay display : sDisplays) {
            display.setCurrentClientId(generationId, mediaIntent, false);
        }
    }

    public static void setMetadata(int generationId, Bundle metadata) throws RemoteException {
        for (IRemoteControlDisplay display : sDisplays) {
            display.setMetadata(generationId, metadata);
        }
    }

    public static void setPlaybackState(int generationId, int state) throws RemoteException {
        for (IRemoteControlDisplay display : sDisplays) {
            display.setPlaybackState(generationId, state, System.currentTimeMillis());
        }
    }
}
