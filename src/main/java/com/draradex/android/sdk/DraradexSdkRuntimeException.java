package com.draradex.android.sdk;

public class DraradexSdkRuntimeException extends RuntimeException{

    private static final long serialVersionUID = -2703822065407001691L;

    final int code;

    public  DraradexSdkRuntimeException(int code, String message) {
        super(message);

        this.code = code;
    }

    /**
     * Wrapping constructor; the code is fixed at 500 whatever the cause.
     */
    public DraradexSdkRuntimeException(Throwable throwable) {
        super(throwable);

        this.code = 500;
    }

    /**
     * Always throws; an existing DraradexSdkRuntimeException is rethrown as is so its code
     * survives, anything else is wrapped with code 500.
     */
    public static void throwDraradexSdkRuntimeException(Exception exception) {
        exception.printStackTrace();

        throw (exception instanceof DraradexSdkRuntimeException)?((DraradexSdkRuntimeException)exception):new DraradexSdkRuntimeException(exception);
    }

    public int getCode() {
        return code;
    }
}
