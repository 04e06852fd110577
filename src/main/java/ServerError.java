/**
 * A failure reported by the server, or found while talking to it, about one machine.
 */
class ServerError extends AccessException {

    ServerError(String source, String message) {
        super(source, message);
    }

    ServerError(String message) {
        // Without a source, the message alone describes the failure.
        super(null, message);
    }
}
