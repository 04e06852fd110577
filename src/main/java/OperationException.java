/**
 * A file operation that the server refused or answered with something unreadable.
 */
class OperationException extends AccessException {

    /**
     * source and message are passed unchanged to AccessException.
     */
    OperationException(String source, String message) {
        super(source, message);
    }
}
