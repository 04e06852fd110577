import java.lang.reflect.Method;

/**
 * The privilege call a browser's Java needs before local files are read: its vendor, the method
 * to invoke and its arguments.
 */
class SecurityCall {
    private final int vendor;
    private final Method method;
    private final Object[] args;

    /**
     * args is kept as given, not copied; getArgs returns that same array.
     */
    SecurityCall(int vendor, Method method, Object[] args) {
        this.vendor = vendor;
        this.method = method;
        this.args = args;
    }

    int getVendor() {
        return vendor;
    }

    Method getMethod() {
        return method;
    }

    Object[] getArgs() {
        return args;
    }
}
