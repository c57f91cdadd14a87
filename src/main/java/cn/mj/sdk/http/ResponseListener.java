/*
 * Receives a reply; HttpRequestManager calls it with the String body on the main thread.
 */
package cn.mj.sdk.http;

public interface ResponseListener<T> {

    void onResponse(T response);
}
