/*
 * Serializable holder of display settings: a font, spacing, last and selected indexes, a state
 * value and a title. Only title and selected index have methods; the other protected fields are
 * read and set directly.
 */
import java.awt.Font;
import java.io.Serializable;

// class used to save/load config data in serialized form
public class DisplaySettings implements Serializable {
    protected Font font;
    protected int spacing;
    protected int lastIndex;
    protected int state;
    protected int selectedIndex = 0;
    protected String title = "";

    public DisplaySettings() {
        font = new Font("Dialog", Font.PLAIN, 12);
        spacing = 0;
        lastIndex = -1;
        state = 0;
    }

    public void setTitle(String t) {
        this.title = t;
    }

    public void setSelectedIndex(int idx) {
        selectedIndex = idx;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
