/**
 * A machine that cannot be used in this session, such as one with an invalid type.
 */
class SessionError extends ServerError {

    /**
     * Also a ServerError, so handlers catching ServerError or AccessException receive it.
     */
    SessionError(String source, String message) {
        super(source, message);
    }
}
