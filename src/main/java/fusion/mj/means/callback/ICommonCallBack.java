/*
 * Reports an outcome as success or failure, each with a code and message.
 */
package fusion.mj.means.callback;

public interface ICommonCallBack {
    void onSuccess(int code, String msg);

    void onFailed(int code, String msg);
}
