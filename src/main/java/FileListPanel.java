/*
 * Shows a remote directory listing as a three-column table of name, size and date, sorted on the
 * date column. A row of three blank cells, headerRow, fills the table while it has no entries.
 * addEntry drops that row before the first real entry, removeAll puts it back, and the name
 * getters skip it so it is never reported as a file. Column widths are recomputed on every paint
 * from the component's current width.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.util.Vector;

// This is the table for showing directory contents.
final class FileListPanel extends SortableTable {

    /**
     * Width seen at the previous paint; it stays zero until the first paint, which then splits the
     * width into thirds.
     */
    private int lastWidth;
    private final int fixedCount;
    private ListColumn columns[];
    private final int minColumn;
    private final int rowHeightIndex;
    private final String blankText;
    private int rowCount;
    private ListItem headerRow;
    private int sortKey;
    private final AppContext owner;
    private Font font;
    private int selectedIndex;

    FileListPanel(AppContext owner, int initialRowHeight, boolean sv) {
        super(sv);
        this.owner = owner;
        minColumn = 0;
        fixedCount = 1;
        rowHeightIndex = 2;
        blankText = " ";
        font = null;
        rowCount = 0;
        selectedIndex = 0;
        sortKey = 0;
        headerRow = new ListItem();
        headerRow.addCell(blankText);
        headerRow.addCell(blankText);
        headerRow.addCell(blankText);
        ListColumn nameHeader = new ListColumn();
        nameHeader.setTitle((String)AppConfig.messages.get("Name"));
        ListColumn lengthHeader = new ListColumn();
        lengthHeader.setTitle((String)AppConfig.messages.get("Length"));
        ListColumn dateHeader = new ListColumn();
        dateHeader.setTitle((String)AppConfig.messages.get("Date"));
	columns = (new ListColumn[]{nameHeader, lengthHeader, dateHeader});
	((ListColumn)columnList.elementAt(0)).setWidth(0);
	setColumn(0, nameHeader, true);
	setColumn(1, lengthHeader, true);
	setColumn(2, dateHeader, true);
	// Sorts on column 2, which holds the date cells that addEntry writes third.
	setSortColumn(2, true);
	setMultipleMode(true);
	setRowHeight(25);
	setGridVisible(false);
	setEditable(false);
	setBackground(Color.lightGray);
        // The table starts with only the blank headerRow, so getSelectedNames reports nothing
        // until entries are added.
        appendRow(headerRow);
        repaint();
    }

    // Paint the component
    public void paint(Graphics g) {
	Dimension psize = getSize();
	int w = psize.width;
	int w0 = 0, w1 = 0, w2 = 0;
	// Example: a first paint at width 300 gives 100, 100 and 100. Resizing to 450 gives a factor
	// of 1.5, so the first two columns become 150 each and the date column takes the remaining
	// 150. Column 2 always absorbs whatever the rounding leaves over.
	if (lastWidth == 0) {
	    lastWidth = w;
	    w0 = lastWidth / 3;
	    w1 = lastWidth / 3;
	}
	else {
	    double factor = (double) w / lastWidth;
	    w0 = (int) (columns[0].getWidth() * factor);
	    w1 = (int) (columns[1].getWidth() * factor);
	    lastWidth = w;
	}
	w2 = w - (w0 + w1);
	columns[0].setWidth(w0);
	columns[1].setWidth(w1);
	columns[2].setWidth(w2);
	super.paint(g);
    }

    public synchronized boolean removeRange(int start, int count, boolean update) {
        // i is the last index to remove, clamped to the final row. If the table is empty, i goes
        // negative and the method returns true at once without posting an event.
        int i = start + count - 1;
        if (i > rows.size() - 1)
	    i = rows.size() - 1;
        if (i < 0)
	  return true;
	Vector removed = new Vector();
	synchronized (rows) {
	    for (int j = 0; j < rows.size() && j < count; j++) {
		removed.addElement(rows.elementAt(start+j));
	    }
	    // Each removal shifts later rows down, so j stays at start while i counts down. The loop
	    // ends once i drops below start.
	    for (int j = start; j <= i;) {
		if (isRowSelected(j)) {
		    deselectRow(j);
		}
		rows.removeElementAt(j);
		i--;
	    }
	}
	// The removed rows' keys are dropped too, so no selection or anchor is left on them.
	for (int j = 0; j < removed.size(); j++)
	    removeRowKey(getRowKey((ListItem)removed.elementAt(j)), false);
        // Listeners get an action event after every non-empty removal, whether or not update is
        // set.
        postActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand));
	if (update) {
	    updateLayout();
	    refreshRows();
	}
	return true;
    }

    public void addEntry(FileTransferHandler file) {
        try {
	    // Only the blank headerRow is removed here; if row 0 is anything else, the table is left
	    // as is.
	    if (getRow(0) == headerRow)
	        removeRange(0, 1, false);
	} catch (Exception e) { e.printStackTrace(); }
        String date = file.getDate();
        // The cells go in as name, size and date.
        String size = file.getSize().trim();
        String name = file.getName();
        ListItem row = new ListItem();
        row.addCell(name);
        row.addCell(size);
        row.addCell(date);
        addRow(row, false);
    }

    public String getFirstSelectedName() {
        String fn = null;
	try {
	    ListItem item = getRow(getSelectedRow());
	    // Returns null when the selected row is the blank headerRow or when the lookup throws.
	    if (item != headerRow) {
		fn = item.getCell(0).getText();
	    }
	} catch (Exception e) {}
	return fn;
    }

    public void removeAll() {
        try {
            int i = getRowCount();
            if (i > 0) {
                removeRange(0, i, false);
            }
            // Putting the blank headerRow back keeps the table from being left with no rows after
            // clearing.
            appendRow(headerRow);
        } catch (Exception e) {}
    }

    public Object[] getSelectedNames() {
	String[] objas = new String[0];
	try {
	    int[] selected = getSelectedRows();
	    // A single selection while the blank headerRow is row 0 means the listing is empty, so the
	    // empty array is returned. Any exception also yields the empty array.
	    if (selected.length == 1 && headerRow == getRow(0)) {
	    } else {
		objas = new String[selected.length];
		for (int i = 0; i < selected.length; i++) {
		    objas[i] = (getRow(selected[i])).getCell(0).getText();
		}
	    }
	} catch (Exception e) {}
	return objas;
    }
}
