/*
 * Shows one file's upload in a frame: its name, a ProgressBar sized to the total byte count, and a
 * Cancel button. The uploader reports bytes sent through setProgress; a click or Enter on Cancel
 * reaches handleCommand, which stops the uploader before closing the frame.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows how much of an upload has been sent, with a Cancel button that stops it.
 */
class ProgressFrame extends Frame implements ActionListener {
    private final FileUploader uploader;
    private final ProgressBar bar;
    private Button cancelButton;

    ProgressFrame(FileUploader uploader, String fileName, long size) {
        super((String) AppConfig.messages.get("upload"));
        this.uploader = uploader;
        setLayout(new BorderLayout());
        add(new Label(fileName), BorderLayout.NORTH);
        bar = new ProgressBar(size);
        Panel barPanel = new Panel();
        barPanel.add(bar);
        add(barPanel, BorderLayout.CENTER);
        cancelButton = new Button((String) AppConfig.messages.get("cancel"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        cancelButton.addKeyListener(new TargetEnterKeyListener(this));
        Panel buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(cancelButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Any exception from the bar is dropped, so a failed display update never reaches the uploader
     * calling this.
     */
    void setProgress(long sent) {
        try {
            bar.setValue(sent);
        } catch (Exception ignored) {
        }
    }

    public void actionPerformed(ActionEvent e) {
        handleCommand(e.getActionCommand());
    }

    final void handleCommand(String cmd) {
        if (cmd.equals("cancel")) {
            // The upload is cancelled before the frame is hidden and released.
            uploader.cancel();
            setVisible(false);
            dispose();
        } else
            throw new IllegalArgumentException("illegal command:" + cmd);
    }
}
