// Stand-in for the MeteorCallback interface of the Android-DDP library (im.delight.android.ddp):
// the events of a DDP connection, as the app's classes implement them.
package im.delight.android.ddp;

public interface MeteorCallback {

    void onConnect(boolean signedInAutomatically);

    void onDisconnect();

    void onException(Exception e);

    void onDataAdded(String collectionName, String documentID, String newValuesJson);

    void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson);

    void onDataRemoved(String collectionName, String documentID);
}
