/* Stand-in for xUtils 2 (see com.lidroid.xutils.HttpUtils): a failed request. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private int exceptionCode;

    public HttpException(int code, String message) {
        super(code + " " + message);
        this.exceptionCode = code;
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
