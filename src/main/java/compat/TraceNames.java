/*
 * Cuts names longer than 127 characters to their first 127; shorter names come back unchanged.
 */
package compat;

public final class TraceNames {
    private TraceNames() {
    }

    public static String of(String name) {
        return name.length() <= 127 ? name : name.substring(0, 127);
    }
}
