/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.swing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Draws its text as a Code 128 bar code (type 13): set C (digit pairs) for an even run of digits
 * when set C is chosen, set B otherwise, with the modulo-103 check character.
 */
public class KBarCode extends JComponent {

    private static final long serialVersionUID = 1L;

    private static final String[] PATTERNS = ("212222 222122 222221 121223 121322 131222 122213 122312 132212 221213 "
            + "221312 231212 112232 122132 122231 113222 123122 123221 223211 221132 221231 213212 223112 312131 311222 "
            + "321122 321221 312212 322112 322211 212123 212321 232121 111323 131123 131321 112313 132113 132311 211313 "
            + "231113 231311 112133 112331 132131 113123 113321 133121 313121 211331 231131 213113 213311 213131 311123 "
            + "311321 331121 312113 312311 332111 314111 221411 431111 111224 111422 121124 121421 141122 141221 112214 "
            + "112412 122114 122411 142112 142211 241211 221114 413111 241112 134111 111242 121142 121241 114212 124112 "
            + "124211 411212 421112 421211 212141 214121 412121 111143 111341 131141 114113 114311 411113 411311 113141 "
            + "114131 311141 411131 211412 211214 211232 2331112").split(" ");

    private String text = "";
    private String title = "";
    private int type = 13;
    private boolean checkCharacter = true;
    private char code128Set = 'B';
    private double barHeightCM = 1.0;
    private double leftMarginCM = 0.5;
    private double topMarginCM = 0.1;
    private Color foreground = Color.black;
    private Color background = Color.white;

    public void setText(String text) {
        this.text = text == null ? "" : text;
        repaint();
    }

    public String getText() {
        return text;
    }

    public void setBarCodeType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public void setCheckCharacter(boolean b) {
        checkCharacter = b;
    }

    public void setCode128Set(char set) {
        code128Set = set;
    }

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

    /** The symbol values of the text: start code, data, check character, stop. */
    public List<Integer> encode() {
        List<Integer> v = new ArrayList<>();
        if (text.isEmpty()) return v;
        boolean setC = code128Set == 'C' && text.matches("([0-9][0-9])+");
        v.add(setC ? 105 : 104);
        if (setC) for (int i = 0; i < text.length(); i += 2) v.add(Integer.parseInt(text.substring(i, i + 2)));
        else for (char c : text.toCharArray()) v.add(c >= 32 && c < 128 ? c - 32 : 0);
        if (checkCharacter) {
            int sum = v.get(0);
            for (int i = 1; i < v.size(); i++) sum += i * v.get(i);
            v.add(sum % 103);
        }
        v.add(106);
        return v;
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(background);
        g.fillRect(0, 0, getWidth(), getHeight());
        List<Integer> symbols = encode();
        if (symbols.isEmpty()) return;
        double dotsPerCM = Toolkit.getDefaultToolkit().getScreenResolution() / 2.54;
        int modules = symbols.size() * 11 + 2;
        int left = (int) (leftMarginCM * dotsPerCM);
        int top = (int) (topMarginCM * dotsPerCM);
        int height = Math.min(getHeight() - top, (int) (barHeightCM * dotsPerCM));
        int w = Math.max(1, (getWidth() - left) / modules);
        int x = left;
        g.setColor(foreground);
        for (int s : symbols) {
            String p = PATTERNS[s];
            for (int i = 0; i < p.length(); i++) {
                int width = (p.charAt(i) - '0') * w;
                if (i % 2 == 0) g.fillRect(x, top, width, height);
                x += width;
            }
        }
        if (!title.isEmpty()) g.drawString(title, left, getHeight() - 2);
    }
}
