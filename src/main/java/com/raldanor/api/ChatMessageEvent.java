package com.raldanor.api;

/**
 * A chat message delivered to scripts.
 *
 * @param sender sender name, or an empty string when none was given
 * @param message message text, or an empty string when none was given
 */
public record ChatMessageEvent(int id, int messageType, String sender, String message, long timestamp) {
    /**
     * A null sender or message becomes an empty string, so the getters never return null. The id,
     * type and timestamp are kept as given.
     */
    public ChatMessageEvent {
        sender = sender == null ? "" : sender;
        message = message == null ? "" : message;
    }

    public int getId() {
        return id;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
