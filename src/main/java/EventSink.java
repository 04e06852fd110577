import java.awt.List;
import java.util.Vector;

/**
 * The tree as the user sees it: one row a node, indented by its depth.
 */
class EventSink extends List {
    private final Vector rows = new Vector();

    EventSink() {
        // Twenty visible rows, with single selection.
        super(20, false);
    }

    /**
     * Shows the nodes below root, keeping the selected item selected.
     */
    synchronized void display(UserObjectNode root) {
        Object selected = getSelectedObject();
        removeAll();
        rows.removeAllElements();
        // Nodes are walked in getNextNode order starting at root, so root itself is the first row.
        for (TreeNode n = root; n != null; n = n.getNextNode()) {
            UserObjectNode node = (UserObjectNode) n;
            StringBuffer row = new StringBuffer();
            // Each depth level adds four spaces, so depth 2 gives eight.
            for (int i = 0; i < node.getDepth(); i++)
                row.append("    ");
            add(row.append(node.label).toString());
            rows.addElement(node);
            // Selection is restored by identity of the user object, not by row text, because the
            // nodes may be new ones.
            if (selected != null && node.userObject == selected)
                select(rows.size() - 1);
        }
    }

    Object getSelectedObject() {
        int i = getSelectedIndex();
        // An index with no node behind it gives null, as does having no selection.
        return i < 0 || i >= rows.size() ? null : ((UserObjectNode) rows.elementAt(i)).userObject;
    }

    void selectNode(UserObjectNode node) {
        int i = rows.indexOf(node);
        if (i >= 0)
            select(i);
    }
}
