/*
 * Message types posted on the EventBus. UpdateBalance carries an int type; the other classes carry
 * no data, so the class alone is the message.
 */
package com.sk.weichat.bean;

public class Event {
    public static class UpdateBalance {
        public final int type;

        public UpdateBalance(int type) {
            this.type = type;
        }
    }

    public static class PaySuccess {
    }

    public static class UpdateBankSuccess {
    }

    /** A new location has arrived. */
    public static class MessageEvent {
    }
}
