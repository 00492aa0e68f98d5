package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's load error, which can't be had here: an error code
 * (one of AdRequest.ERROR_CODE_*) and a message.
 */
public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
