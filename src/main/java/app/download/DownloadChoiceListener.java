/*
 * Receives the outcome of starting a download: success or failure.
 */
package app.download;

public interface DownloadChoiceListener {
    void onSuccess();
    void onError();
}
