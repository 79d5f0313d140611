/*
 * Host stand-in: the Android 4.x remote control display interface, which Android 15 no longer
 * has. A registered display gets the current client, its metadata and its play state.
 */
package android.media;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

public interface IRemoteControlDisplay {

    void setCurrentClientId(int clientGeneration, PendingIntent mediaIntent, boolean clearing)
            throws RemoteException;

    void setPlaybackState(int generationId, int state, long stateChangeTimeMs)
            throws RemoteException;

    void setMetadata(int generationId, Bundle metadata) throws RemoteException;

    void setTransportControlFlags(int generationId, int transportControlFlags)
            throws RemoteException;

    void setArtwork(int generationId, Bitmap artwork) throws RemoteException;

    void setAllMetadata(int generationId, Bundle metadata, Bitmap artwork)
            throws RemoteException;

    abstract class Stub implements IRemoteControlDisplay {
    }
}
