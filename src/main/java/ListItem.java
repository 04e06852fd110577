import java.util.Vector;

/**
 * One row of a SortableTable: its cells, numbered from 0 in the order they were added.
 */
class ListItem {
    private final Vector cells = new Vector();

    // A single cell; only its text is kept.
    static class Cell {
        private final String text;

        Cell(String t) {
            // Null text is stored as empty, so getText never returns null.
            text = t == null ? "" : t;
        }

        String getText() {
            return text;
        }
    }

    ListItem() {
    }

    void addCell(String text) {
        cells.addElement(new Cell(text));
    }

    Cell getCell(int i) {
        // Throws ArrayIndexOutOfBoundsException for i outside 0 to getCellCount() - 1.
        return (Cell) cells.elementAt(i);
    }

    int getCellCount() {
        return cells.size();
    }
}
