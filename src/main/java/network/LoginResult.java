/*
 * Pairs a request's result code with its raw response bytes. Callers read body only when code is
 * above 0.
 */
package network;

/**
 * The outcome of a LoginTask request: code is the HTTP status (body holds the answer) or, below
 * 0, the failure (see LoginTask).
 */
public final class LoginResult {
    public final int code;
    public final byte[] body;

    public LoginResult(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }
}
