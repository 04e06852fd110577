/**
 * A node that can stand among a TreeNode's children.
 */
class IndexedTreeNode extends TreeNode {
}
