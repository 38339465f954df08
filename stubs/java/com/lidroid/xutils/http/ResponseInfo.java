/* Stand-in for xUtils 2 (see com.lidroid.xutils.HttpUtils): an answer's body. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
