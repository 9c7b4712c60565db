package app.login.listener;

/**
 * Result of sending an SMS code.
 */
public interface SendSmsCallback {

    /** error: the server's message */
    void onFailure(String error);

    /** retry: seconds before the next code may be asked for; 0 when unknown */
    void onSuccess(int retry);
}
