package org.xutils.ex;

/**
 * Stand-in for xUtils3's org.xutils.ex.HttpException (the library is not served here): the error
 * passed to onError when the server answers with a status outside 2xx.
 */
public class HttpException extends Exception {

    private final int code;

    public HttpException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return "errorCode: " + code + ", msg: " + super.getMessage();
    }
}
