import java.lang.reflect.InvocationTargetException;

/**
 * Finds the privilege call of the Java the applet runs in. A signed applet on this Java holds its
 * permissions already, so the answer is vendor 3: no call is needed.
 */
class AppletSecurityCalls {

    /**
     * target is ignored. Every call answers vendor 3 with no method to invoke.
     */
    static SecurityCall askPermission(int target) {
        return new SecurityCall(3, null, null);
    }

    /**
     * True when the privilege call itself was refused.
     */
    static boolean isForbiddenTargetException(Exception e) {
        // Only a SecurityException thrown inside the invoked call counts. One thrown directly does
        // not.
        return e instanceof InvocationTargetException
                && ((InvocationTargetException) e).getTargetException() instanceof SecurityException;
    }
}
