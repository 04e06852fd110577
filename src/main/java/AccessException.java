/**
 * Checked exception that pairs a source name with a message. toString, which getMessage also
 * returns, trims the message and drops a leading ERROR:, writing the result back to the field. A
 * non-blank source is prefixed with the textseperator entry from AppConfig.messages.
 */
class AccessException extends Exception {
    String source,
            message;

    AccessException(String source, String message) {
        this.source = source;
        this.message = message;
    }

    public String getMessage() {
        return toString();
    }

    public String toString() {

        message = message.trim();
        if (message.startsWith("ERROR:"))
            message = message.substring("ERROR:".length(), message.length());

        if (source != null && !source.trim().equals(""))
            return source + (String) AppConfig.messages.get("textseperator") + message;
        else
            return message;
    }

}
