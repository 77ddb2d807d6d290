/*
 * The allowed thread counts, three or five; getValue returns each count as its number.
 */
package com.drameza.downloader.cons;

public enum ThreadNum {
    THREE(3), FIVE(5);

    private final int value;

    ThreadNum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
