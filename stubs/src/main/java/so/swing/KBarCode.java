/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.swing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Toolkit;

import java.util.Map;

import javax.swing.JComponent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

/**
 * Draws its code as a bar code (type 13: Code 128, with its check character), under its title,
 * with the bar height and margins given in centimetres.
 */
public class KBarCode extends JComponent {

    private static final long serialVersionUID = 1L;
    public static final int CODE128 = 13;

    private String code = "";
    private String title = "";
    private int type = CODE128;
    private double barHeightCM = 1;
    private double leftMarginCM;
    private double topMarginCM;
    private Color foreground = Color.BLACK;
    private Color background = Color.WHITE;

    public void setCode(String code) {
        this.code = code == null ? "" : code.trim();
        repaint();
    }

    public String getCode() {
        return code;
    }

    public void setBarCodeType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    /** Code 128 always ends with its check character. */
    public void setCheckCharacter(boolean check) {
    }

    /** Code 128's character set is chosen from the code itself. */
    public void setCode128Set(char set) {
    }

    /** Only for UPC-E codes. */
    public void setUPCESytem(char system) {
    }

    public void setBarHeightCM(double cm) {
        barHeightCM = cm;
    }

    public void setLeftMarginCM(double cm) {
        leftMarginCM = cm;
    }

    public void setTopMarginCM(double cm) {
        topMarginCM = cm;
    }

    public void setBarCodeForeground(Color c) {
        foreground = c;
    }

    public void setBarCodeBackground(Color c) {
        background = c;
    }

    private static int pixels(double cm) {
        return (int) Math.round(cm * Toolkit.getDefaultToolkit().getScreenResolution() / 2.54);
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(background);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (code.isEmpty() || type != CODE128) return;
        int x = pixels(leftMarginCM);
        int y = pixels(topMarginCM);
        g.setColor(foreground);
        if (!title.isEmpty()) {
            g.drawString(title, x, y + g.getFontMetrics().getAscent());
            y += g.getFontMetrics().getHeight();
        }
        BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, 0, 0, Map.of(EncodeHintType.MARGIN, 0));
        int module = Math.max(1, (getWidth() - x) / bars.getWidth());
        int h = Math.min(pixels(barHeightCM), getHeight() - y);
        for (int i = 0; i < bars.getWidth(); i++)
            if (bars.get(i, 0)) g.fillRect(x + i * module, y, module, h);
    }
}
