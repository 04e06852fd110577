/**
 * A tree node that shows a label for the item it holds.
 */
class UserObjectNode extends TreeNode {
    String label;
    Object userObject;

    UserObjectNode(String label, Object userObject) {
        this.label = label;
        this.userObject = userObject;
    }

    /**
     * Appends the new node under this one and returns it, so callers can add children to it.
     */
    UserObjectNode addChild(String childLabel, Object childObject) {
        UserObjectNode child = new UserObjectNode(childLabel, childObject);
        appendChild(child);
        return child;
    }

    void addChild(String childLabel) {
        addChild(childLabel, null);
    }

    void clear() {
        removeChildren();
    }
}
