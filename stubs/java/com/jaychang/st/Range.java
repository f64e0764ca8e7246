package com.jaychang.st;

/**
 * Part of the SimpleText stand-in: where a matched piece of text starts and ends.
 */
public class Range {
    public final int from;
    public final int to;

    Range(int from, int to) {
        this.from = from;
        this.to = to;
    }
}
