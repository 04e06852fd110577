/*
 * Label subclass that draws a horizontal bar, filled blue in proportion to value over maximum,
 * with white for the rest and a black outline.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;

public class ProgressBar extends Label {
    private long value;
    private long maximum;

    public void setValue(long l) throws Exception {
        // A value above maximum throws and leaves the old value; any other value is stored and the
        // bar repaints.
        if (l > maximum) {
            throw new Exception("Current value " + l + " cannot be more than maximum " + maximum);
        } else {
            value = l;
            repaint();
            return;
        }
    }

    public void paint(Graphics graphics) {
        try {
            setSize(150, 20);
            double d = (double)value / (double)maximum;
            Dimension dimension = getSize();
            int i = dimension.width;
            // Example: value 30 of maximum 120 is 0.25 of the 150-pixel width, so 37 pixels are
            // blue; a maximum of 0 gives NaN, which casts to 0 and draws no blue.
            int j = (int)(d * (double)i);
            Color color = graphics.getColor();
            graphics.setColor(Color.blue);
            graphics.fillRect(0, 0, j, dimension.height);
            graphics.setColor(Color.white);
            graphics.fillRect(j, 0, i, dimension.height);
            graphics.setColor(Color.black);
            graphics.drawRect(0, 0, i, dimension.height);
            graphics.setColor(color);
        } catch (Throwable throwable) {
            
        }
        // Any error while drawing is swallowed above, so the label's own painting still runs.
        super.paint(graphics);
    }

    public ProgressBar(long l) {
        maximum = l;
        value = 0L;
    }
}
