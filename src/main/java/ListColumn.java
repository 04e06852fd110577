/**
 * One column of a SortableTable: a title for the header line and a width in pixels.
 */
class ListColumn {
    private String title = "";
    private int width = 100;

    ListColumn() {
    }

    void setTitle(String t) {
        // A null title becomes empty, so getTitle never returns null.
        title = t == null ? "" : t;
    }

    String getTitle() {
        return title;
    }

    int getWidth() {
        return width;
    }

    void setWidth(int w) {
        width = w;
    }
}
