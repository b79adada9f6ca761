/*
 * Hears when a load starts and its result code with data or a message.
 */
package gallalix;

public interface AdLoadCallback<T> {
	void onStart();

	void onSuccess(int code, T data);

	void onFail(int code, String msg);
}
