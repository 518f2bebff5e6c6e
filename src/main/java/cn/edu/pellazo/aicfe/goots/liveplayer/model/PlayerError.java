/*
 * Immutable wrapper around a player error code, delivered to observers through onStateError.
 */
package cn.edu.pellazo.aicfe.goots.liveplayer.model;

public class PlayerError {
    private final int code;

    public PlayerError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
