package com.zalvovan;

/**
 * The outcome of an SDK call. Code 0 is success; the other codes are plain numbers set by the
 * callers (65537 Google failure, 65538 server error, 131073 cancelled, 196609 not signed in, ...).
 */
public class Result {
    private static final String DEFAULT_DOMAIN = "ZALVOVAN_DOMAIN";

    private final String domain;
    private final int code;
    private final String message;

    public Result(int code, String message) {
        this(DEFAULT_DOMAIN, code, message);
    }

    public Result(String domain, int code, String message) {
        this.domain = domain;
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Result{domain=" + domain + ", code=" + code + ", message=" + message + "}";
    }
}
