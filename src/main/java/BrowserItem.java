/**
 * Item executed for a machine name, type and domain; may throw AccessException.
 */
interface BrowserItem {
    public void execute(AppContext owner, String machineName, String machineType,
                        String machineDomain, boolean preserveSelection) throws AccessException;

}
