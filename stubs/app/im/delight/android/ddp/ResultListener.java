// Stand-in for the ResultListener interface of the Android-DDP library (im.delight.android.ddp):
// the answer to a DDP method call.
package im.delight.android.ddp;

public interface ResultListener {

    void onSuccess(String result);

    void onError(String error, String reason, String details);
}
