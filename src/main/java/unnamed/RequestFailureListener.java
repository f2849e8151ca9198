/*
 * SubmitCallback passes the platform's failure reason on to onFailed.
 */
package unnamed;

/**
 * Hears that a request failed; -1 stands for a request that was never sent.
 */
public interface RequestFailureListener {

    void onFailed(int reason);
}
