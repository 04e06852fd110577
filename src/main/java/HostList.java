import java.util.Vector;

/**
 * The machines of the session: the root of the tree.
 */
class HostList implements BrowserItem {
    private final Vector hosts = new Vector();
    private final ServerConnection connection;
    /**
     * The panel is set from outside. Until it is set, refresh does nothing.
     */
    NetworkBrowserPanel panel;

    HostList(ServerConnection connection) {
        this.connection = connection;
    }

    Vector getHosts() {
        return hosts;
    }

    ServerConnection getConnection() {
        return connection;
    }

    /**
     * Shows the machines, their shares and folders as they are now.
     */
    void refresh() {
        if (panel != null)
            panel.refreshTree();
    }

    /**
     * The argument is ignored; any change redraws the whole tree.
     */
    void fireChange(Object changed) {
        refresh();
    }

    /**
     * Both arguments are ignored; the whole tree is redrawn.
     */
    void updateNode(ServerNode share, NetworkMachine machine) {
        refresh();
    }

    /**
     * Adds the named machine; a blank type is detected by the server. A denied host or a type that
     * is not allowed is refused.
     */
    public void execute(AppContext owner, String machineName, String machineType, String machineDomain, boolean preserveSelection) throws AccessException {
        // A denied name is refused before any machine is created.
        if (AppConfig.isDenied(machineName))
            throw new ServerError(machineName, (String) AppConfig.messages.get("denied_host"));
        NetworkMachine machine = new NetworkMachine(this, machineName, machineDomain, "",
                (String) AppConfig.messages.get("encoding_" + AppConfig.outputEncoding));
        if (machineType.equals("")) {
            machine.autodetect();
        } else {
            machine.setMachineType(machineType);
            // WIN and NT use "\" as the separator; every other type uses "/".
            machine.setPathSeparator(machineType.equals("WIN") || machineType.equals("NT") ? "\\" : "/");
        }
        // This check comes after detection, so an autodetected type is checked too.
        if (AppConfig.isTypeDisabled(machine))
            throw new ServerError(machineName, AppConfig.getDeniedTypeMessage(machine.getMachineType(), false));
        AppConfig.setTypeLabel(machine, machine.getMachineType());
        // The machine is appended last, which EditHostDialog.addMachine relies on when it sets the
        // encoding.
        hosts.addElement(machine);
        AppConfig.selectHost(machine.getLookupKey());
        refresh();
    }
}
