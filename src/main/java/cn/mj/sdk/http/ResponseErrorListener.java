/*
 * Receives the exception of a failed request; HttpRequestManager calls it on the main thread.
 */
package cn.mj.sdk.http;

public interface ResponseErrorListener {

    void onErrorResponse(Exception e);
}
