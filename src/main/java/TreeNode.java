/*
 * Implements a serializable tree whose nodes link to their parent, their first child and their
 * previous and next siblings, forming a doubly linked child list with no tail pointer. Insertion
 * through addChild, insertAfter and appendChild and removal through removeFromParent maintain
 * those links, while the traversal helpers walk them: getNextNode steps forward in preorder and
 * getPreviousVisible steps one node backward. setExpanded is an empty hook that expand and
 * collapse both call, so a subclass overriding it receives both.
 */
import java.io.Serializable;

public class TreeNode implements Serializable {

    /**
     * Null for a root and after removeFromParent.
     */
    protected TreeNode parent = null;
    protected TreeNode firstChild;
    /**
     * prev and next link children of the same parent; the first child has a null prev.
     */
    protected TreeNode prev;
    protected TreeNode next = null;

    public TreeNode getFirstChild() {
        return firstChild;
    }

    public TreeNode getLastSibling() {
        TreeNode iT = this;
        while (iT.getNextSibling() != null) {
            iT = iT.getNextSibling();
        }

        return iT;
    }

    /**
     * Walks the whole child list, since only the first child is stored.
     */
    public TreeNode getLastChild() {
        TreeNode n = getFirstChild();

        if (n == null) {
            return null;
        }

        return n.getLastSibling();
    }

    public void setExpanded(boolean b) {
    }

    public TreeNode getRoot() {
        TreeNode n = this;

        while (n.parent != null) {
            n = n.parent;
        }
        return n;
    }

    /**
     * Counts parent links: a root is 0 and its child is 1.
     */
    public int getDepth() {
        TreeNode n = getParent();
        int depth = 0;
        while (n != null) {
            n = n.getParent();
            depth++;
        }
        return depth;
    }

    public void collapse() {
        setExpanded(false);
    }

    public void removeChildren() {
        TreeNode iT;
        // Each removal moves firstChild to the next sibling, so the loop ends once the list is
        // empty.
        while ((iT = getFirstChild()) != null) {
            iT.removeFromParent();
        }
    }

    /**
     * Preorder successor: for R with children A (which has child A1) and B, A gives A1, A1 climbs
     * to A and returns B, and B climbs to R and returns null.
     */
    public TreeNode getNextNode() {
        if (getFirstChild() != null) {
            return getFirstChild();
        } else if (getNextSibling() != null) {
            return getNextSibling();
        }
        TreeNode iT = this;
        while (true) {
            if (iT.getParent() == null) {
                return null;
            } else {
                iT = iT.getParent();

                if (iT.getNextSibling() != null) {
                    return iT.getNextSibling();
                }
            }
        }
    }

    /**
     * Strict: a node is not its own ancestor, and null gives false.
     */
    public boolean isAncestorOf(TreeNode abstTreeNode) {
        if (abstTreeNode == null) {
            return false;
        }

        while (abstTreeNode.getParent() != null) {
            if (abstTreeNode.getParent() == this) {
                return true;
            }

            abstTreeNode = abstTreeNode.getParent();
        }

        return false;
    }

    public boolean hasAncestor(TreeNode abstTreeNode) {
        for (TreeNode n = this.getParent(); n != null; n = n.getParent()) {
            if (n == abstTreeNode) {
                return true;
            }
        }

        return false;
    }

    public boolean hasChildren() {
        return firstChild != null;
    }

    public TreeNode getParent() {
        return parent;
    }

    /**
     * Requires a parent. Neighbours are relinked and the head moves on if this was the first
     * child, but this node's own prev and next stay set; addChild with ordering 0 or 1 and
     * insertAfter overwrite them on reinsertion.
     */
    public void removeFromParent() {
        if (next != null) {
            next.prev = prev;
        }

        if (prev != null) {
            prev.next = next;
        }

        if (this.parent.firstChild == this) {
            this.parent.firstChild = next;
        }

        this.parent = null;
    }

    /**
     * Reverse of getNextNode in the same example: B gives A1, A1 gives A, and A gives R.
     */
    public TreeNode getPreviousVisible() {
        if (this.getPrevSibling() != null) {
            TreeNode n = getPrevSibling().getLastLeaf();
            if (n != null) {
                return n;
            } else {
                return getPrevSibling();
            }
        } else {
            return getParent();
        }
    }

    public void expand() {
        setExpanded(true);
    }

    public TreeNode() {
        prev = null;
        firstChild = null;
    }

    public boolean isParent(TreeNode treeNode) {
        if (parent == treeNode) {
            return true;
        }

        return false;
    }

    /**
     * Follows last children downward; a leaf returns itself, so the result is never null.
     */
    public TreeNode getLastLeaf() {
        TreeNode iT = getLastChild();

        if (iT != null) {
            return iT.getLastLeaf();
        }

        return this;
    }

    /**
     * Ordering: 0 inserts at the front, 1 appends, 2 (sort) falls back to append.
     */
    public boolean addChild(TreeNode newChild, int iOrdering) {
        if (iOrdering == 2) {
            System.out.println("WARNING:  haven't implemented TREENODE_SORT");
            iOrdering = 1;
        }

        newChild.parent = this;

        if (firstChild == null) {
            firstChild = newChild;
            newChild.next = null;
            newChild.prev = null;
        } else {
            // Appending walks to the last sibling, so it costs time linear in the number of
            // children.
            if (iOrdering == 1) {
                TreeNode iT = firstChild;

                while (iT.next != null) {
                    iT = iT.next;
                }

                iT.next = newChild;
                newChild.prev = iT;
                newChild.next = null;
                return true;
            } else if (iOrdering == 0) {
                newChild.prev = null;
                newChild.next = firstChild;
                firstChild.prev = newChild;
                firstChild = newChild;
            }
        }

        return true;
    }

    public TreeNode getPrevSibling() {
        return prev;
    }

    /**
     * Walks prev links back to the head of the parent's child list.
     */
    public TreeNode getFirstSibling() {
        TreeNode iT = this;
        while (iT.getPrevSibling() != null) {
            iT = iT.getPrevSibling();
        }

        return iT;
    }

    /**
     * A null anchor appends. Otherwise the anchor must already be in this node's child list, or
     * false is returned; the new node is spliced between the anchor and its old next sibling.
     */
    public boolean insertAfter(TreeNode newNode, TreeNode nodeInsertAfter) {
        if (nodeInsertAfter == null) {
            return addChild(newNode, 1);
        }

        newNode.parent = this;

        if (this.firstChild != null) {
            boolean bFoundIt = false;

            for (TreeNode iT = firstChild; iT != null; iT = iT.next) {
                if (iT == nodeInsertAfter) {
                    bFoundIt = true;

                    break;
                }
            }

            if (!bFoundIt) {
                return false;
            }

            newNode.next = nodeInsertAfter.next;
            newNode.prev = nodeInsertAfter;

            if (nodeInsertAfter.next != null) {
                nodeInsertAfter.next.prev = newNode;
            }
            nodeInsertAfter.next = newNode;

            return true;
        } else {
            // No children, so the anchor is not one of them.
            return false;
        }
    }

    public TreeNode getNextSibling() {
        return next;
    }

    /**
     * Same as addChild with ordering 1.
     */
    public boolean appendChild(TreeNode iT) {
        return insertAfter(iT, null);
    }
}
