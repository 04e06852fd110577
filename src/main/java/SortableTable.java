import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.BitSet;
import java.util.Vector;

/**
 * A painted table: a header line of column titles over rows of text cells. A click on a header
 * sorts by that column; clicks on rows select them. The wheel scrolls.
 */
class SortableTable extends Canvas {

    // The columns (ListColumn), in display order; there is always at least one.
    Vector columnList = new Vector();
    // The rows (ListItem), in display order; the only record of row order.
    Vector rows = new Vector();
    // The command of the action events this table sends.
    String actionCommand;

    private static final Color SELECTED = new Color(0, 0, 128);
    private final Vector selection = new Vector(); // selected rows, guarded by rows
    private final BitSet hidden = new BitSet();
    private ActionListener actionListener;
    private ListItem anchor;      // the last clicked row, where a shift-click range starts
    private int sortColumn = -1;  // -1 while unsorted
    private boolean ascending = true;
    private boolean multipleMode;
    private boolean gridVisible = true;
    private int rowHeight = 20;
    private int top;              // the first row shown

    // The flag asked for a vertical scrollbar; this table scrolls by the wheel instead.
    SortableTable(boolean showVerticalScroll) {
        columnList.addElement(new ListColumn());
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
    }

    void setColumn(int index, ListColumn col, boolean visible) {
        // Fills any gap with default columns. Setting index 3 on one column adds two defaults,
        // then appends col.
        while (columnList.size() < index)
            columnList.addElement(new ListColumn());
        if (index < columnList.size())
            columnList.setElementAt(col, index);
        else
            columnList.addElement(col);
        hidden.set(index, !visible);
    }

    void setSortColumn(int column, boolean asc) {
        sortColumn = column;
        ascending = asc;
        sortRows();
        repaint();
    }

    void setMultipleMode(boolean b) {
        multipleMode = b;
    }

    void setRowHeight(int h) {
        // At least 1, as rowHeight divides in visibleRows and in the click row.
        rowHeight = Math.max(1, h);
    }

    void setGridVisible(boolean b) {
        gridVisible = b;
    }

    // Cells are never edited in place, so there is nothing to switch.
    void setEditable(boolean b) {
    }

    // Adds a row at the end, whatever the sort.
    void appendRow(ListItem row) {
        rows.addElement(row);
        repaint();
    }

    // Adds a row and puts it in its place by the current sort column.
    void addRow(ListItem row, boolean update) {
        rows.addElement(row);
        sortRows();
        if (update)
            updateLayout();
        refreshRows(); // repaints are merged, so this is cheap for many rows
    }

    ListItem getRow(int i) {
        return (ListItem) rows.elementAt(i);
    }

    int getRowCount() {
        return rows.size();
    }

    // The first selected row, or -1 when none is.
    int getSelectedRow() {
        int[] sel = getSelectedRows();
        return sel.length == 0 ? -1 : sel[0];
    }

    int[] getSelectedRows() {
        synchronized (rows) {
            // Sized for every row, then trimmed to those found.
            int[] found = new int[rows.size()];
            int n = 0;
            for (int i = 0; i < rows.size(); i++)
                if (selection.contains(rows.elementAt(i)))
                    found[n++] = i;
            int[] sel = new int[n];
            System.arraycopy(found, 0, sel, 0, n);
            return sel;
        }
    }

    boolean isRowSelected(int i) {
        synchronized (rows) {
            return i >= 0 && i < rows.size() && selection.contains(rows.elementAt(i));
        }
    }

    void deselectRow(int i) {
        synchronized (rows) {
            if (i >= 0 && i < rows.size())
                selection.removeElement(rows.elementAt(i));
        }
    }

    // Each row is its own key.
    Object getRowKey(ListItem row) {
        return row;
    }

    void removeRowKey(Object key, boolean update) {
        synchronized (rows) {
            selection.removeElement(key);
            // Drops the anchor, so a later shift-click cannot range from a removed row.
            if (anchor == key)
                anchor = null;
        }
        if (update)
            refreshRows();
    }

    void addActionListener(ActionListener l) {
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }

    // Hands the event to the action listeners at once, on the calling thread.
    void postActionEvent(ActionEvent e) {
        // One read of the field, so a listener added meanwhile cannot change what is called.
        ActionListener l = actionListener;
        if (l != null)
            l.actionPerformed(e);
    }

    // Keeps the first row shown within the rows there are.
    void updateLayout() {
        synchronized (rows) {
            // Furthest first row that still fills the view. For example, 50 rows with 10 visible
            // keep top within 0..40.
            int max = Math.max(0, rows.size() - visibleRows());
            top = Math.max(0, Math.min(top, max));
        }
    }

    void refreshRows() {
        repaint();
    }

    public Dimension getPreferredSize() {
        return new Dimension(400, 300);
    }

    // paint covers the whole area itself, so there is no clearing first.
    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        Dimension d = getSize();
        Color bg = getBackground() == null ? Color.lightGray : getBackground();
        Color fg = getForeground() == null ? Color.black : getForeground();
        int h = rowHeight;
        g.setColor(bg);
        g.fillRect(0, 0, d.width, d.height);
        FontMetrics fm = g.getFontMetrics();
        // Baseline that centres the text in a row. With h 20, ascent 12 and descent 3, it is (20 +
        // 12 - 3) / 2 = 14.
        int base = (h + fm.getAscent() - fm.getDescent()) / 2;
        // The header line, with a small arrow in the sort column.
        int x = 0;
        for (int c = 0; c < columnList.size(); c++) {
            int w = columnWidth(c);
            if (w <= 0)
                continue;
            g.setColor(bg);
            g.fill3DRect(x, 0, w, h, true);
            g.setColor(fg);
            // The title leaves 12 pixels at the right for the sort arrow.
            drawText(g, ((ListColumn) columnList.elementAt(c)).getTitle(), x, 0, w - 12, h, base);
            if (c == sortColumn && w > 16) {
                int ax = x + w - 12, ay = h / 2, up = ascending ? 2 : -2;
                // For ascending, the apex lies 2 above the middle and the base 2 below, so the
                // arrow points up. Descending flips it.
                g.fillPolygon(new int[] {ax, ax + 8, ax + 4}, new int[] {ay + up, ay + up, ay - up}, 3);
            }
            x += w;
        }
        // The rows that fit below it.
        synchronized (rows) {
            // Clamped again here, as rows or the size may have changed since the last layout.
            updateLayout();
            int y = h;
            // Stops at the bottom edge, so the last row shown may be cut off.
            for (int i = top; i < rows.size() && y < d.height; i++, y += h) {
                ListItem row = (ListItem) rows.elementAt(i);
                boolean sel = selection.contains(row);
                if (sel) {
                    g.setColor(SELECTED);
                    g.fillRect(0, y, d.width, h);
                }
                x = 0;
                for (int c = 0; c < columnList.size(); c++) {
                    int w = columnWidth(c);
                    if (w <= 0)
                        continue;
                    g.setColor(sel ? Color.white : fg);
                    drawText(g, cellText(row, c), x, y, w, h, base);
                    if (gridVisible) {
                        g.setColor(Color.gray);
                        g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
                    }
                    x += w;
                }
                if (gridVisible) {
                    g.setColor(Color.gray);
                    g.drawLine(0, y + h - 1, d.width, y + h - 1);
                }
            }
        }
    }

    // Selection is done on the press, before any listener's mouseClicked runs. The header's
    // events stay here, so a double click on a title cannot open the selected file.
    protected void processMouseEvent(MouseEvent e) {
        boolean header = e.getY() < rowHeight && e.getID() != MouseEvent.MOUSE_ENTERED
            && e.getID() != MouseEvent.MOUSE_EXITED;
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            if (header)
                headerClicked(columnAt(e.getX()));
            else
                rowClicked(top + (e.getY() - rowHeight) / rowHeight,
                           e.isControlDown(), e.isShiftDown());
        }
        // Header presses never reach the mouse listeners. Enter and exit events always do, even
        // over the header.
        if (!header)
            super.processMouseEvent(e);
    }

    protected void processMouseWheelEvent(MouseWheelEvent e) {
        // Three rows per wheel notch, then clamped to the rows there are.
        top += 3 * e.getWheelRotation();
        updateLayout();
        repaint();
        super.processMouseWheelEvent(e);
    }

    // The same header twice reverses the order.
    private void headerClicked(int c) {
        if (c < 0)
            return;
        if (c == sortColumn)
            ascending = !ascending;
        else {
            sortColumn = c;
            ascending = true;
        }
        sortRows();
        repaint();
    }

    // A plain click selects only the row, ctrl toggles it, shift selects from the anchor.
    private void rowClicked(int i, boolean ctrl, boolean shift) {
        synchronized (rows) {
            if (i < 0 || i >= rows.size()) {
                // A click outside the rows clears the selection, unless ctrl is held.
                if (!ctrl)
                    selection.removeAllElements();
            } else {
                ListItem row = (ListItem) rows.elementAt(i);
                // The anchor is looked up again by position, so after a sort the range starts
                // where that row now is. It is -1 once the row is gone, and the click then acts as
                // a plain or ctrl click.
                int a = anchor == null ? -1 : rows.indexOf(anchor);
                // A shift range replaces the selection and leaves the anchor where it was. A
                // second shift-click then ranges from the same row.
                if (multipleMode && shift && a >= 0) {
                    selection.removeAllElements();
                    for (int j = Math.min(a, i); j <= Math.max(a, i); j++)
                        selection.addElement(rows.elementAt(j));
                } else if (multipleMode && ctrl) {
                    // removeElement returns false when the row was not selected, so this toggles
                    // it.
                    if (!selection.removeElement(row))
                        selection.addElement(row);
                    anchor = row;
                } else {
                    selection.removeAllElements();
                    selection.addElement(row);
                    anchor = row;
                }
            }
        }
        repaint();
    }

    /**
     * Hidden columns have no width and never match. A point right of the last column gives -1,
     * which headerClicked ignores.
     */
    private int columnAt(int px) {
        int x = 0;
        for (int c = 0; c < columnList.size(); c++) {
            x += columnWidth(c);
            if (px < x)
                return c;
        }
        return -1;
    }

    // A hidden column is drawn with no width.
    private int columnWidth(int c) {
        // A negative width counts as zero, so the column is skipped like a hidden one.
        return hidden.get(c) ? 0 : Math.max(0, ((ListColumn) columnList.elementAt(c)).getWidth());
    }

    private int visibleRows() {
        // Whole rows below the header. A height of 300 with rowHeight 20 gives 280 / 20 = 14. It
        // is never under 1, even when the canvas is shorter than one row.
        return Math.max(1, (getSize().height - rowHeight) / rowHeight);
    }

    private static String cellText(ListItem row, int c) {
        // A row with fewer cells than columns shows empty text there.
        return c >= 0 && c < row.getCellCount() ? row.getCell(c).getText() : "";
    }

    // Draws text clipped to its cell, a little in from the left edge.
    private static void drawText(Graphics g, String s, int x, int y, int w, int h, int base) {
        // At 4 pixels or less, the inset leaves no room for text.
        if (w <= 4)
            return;
        // The copy clips the text to the cell. Disposing it leaves g unchanged.
        Graphics c = g.create(x + 4, y, w - 4, h);
        c.drawString(s, 0, base);
        c.dispose();
    }

    // Sorts the rows by the sort column, keeping the order of equal rows.
    private void sortRows() {
        if (sortColumn < 0)
            return;
        synchronized (rows) {
            // The rows are sorted in a copy and written back, so the same Vector stays in place
            // under its own lock.
            Object[] sorted = rows.toArray();
            // compareItems reads entries, which sort has just set to this copy.
            new SortableList() {
                int compareItems(int i, int j) {
                    return compareRows((ListItem) entries[i], (ListItem) entries[j]);
                }
            }.sort(sorted);
            for (int i = 0; i < sorted.length; i++)
                rows.setElementAt(sorted[i], i);
        }
    }

    // The size column (1) compares as numbers when both texts are numbers.
    private int compareRows(ListItem a, ListItem b) {
        String s = cellText(a, sortColumn), t = cellText(b, sortColumn);
        int r;
        try {
            // Only column 1 tries numbers. Every other column goes straight to the text compare
            // through this exception.
            if (sortColumn != 1)
                throw new NumberFormatException();
            // If either text is not a whole number, this pair compares as text. As numbers "9"
            // sorts before "10"; as text "10" comes first.
            r = Long.compare(Long.parseLong(s.trim()), Long.parseLong(t.trim()));
        } catch (NumberFormatException e) {
            r = s.compareToIgnoreCase(t);
            // Texts equal but for case still get a fixed order: "A" before "a".
            if (r == 0)
                r = s.compareTo(t);
        }
        return ascending ? r : -r;
    }
}
