package un.broker.client.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import so.swing.IconResourcer;

/**
 * AWComboBox builds a JComboBox showing the reroute colour icons.
 *
 */
public class AWComboBox {

	ImageIcon[] images;

	/**
	 * The position of each name is the value stored in the combo box, and it indexes both images
	 * and this array.
	 */
	String[] rerouteColors = {
			"greenLight", "blueLight", "yellowLight", "redLight", "purpleLight", "noLight"
	};
	
	public JComboBox<?> colorList;

	public AWComboBox() {

		images = new ImageIcon[rerouteColors.length];

		//Create the combo box entries and load their icons.
		Integer[] intArray = new Integer[rerouteColors.length];
		for (int i = 0; i < rerouteColors.length; i++) {
			intArray[i] = new Integer(i);

			// The icon may be null when the image is missing; the renderer then shows the name.
			images[i] = IconResourcer.getIcon("img/"+rerouteColors[i]+".png");
			if (images[i] != null) {
				images[i].setDescription(rerouteColors[i]);
			}
		}

		// Items are Integer indexes, not names, so the renderer maps each one back to its icon and
		// name.
		colorList = new JComboBox<>(intArray);
		ComboBoxRenderer renderer = new ComboBoxRenderer();
		// Every cell gets the same fixed size, whether it shows an icon or a name.
		renderer.setPreferredSize(new Dimension(96, 76));
		colorList.setRenderer(renderer);
		// More than 9 entries shows 9 rows; otherwise half the entries, rounded up: 6 colours give
		// (6+1)/2 = 3 rows.
		colorList.setMaximumRowCount(rerouteColors.length>9?9:(rerouteColors.length+1)/2);

	}

	class ComboBoxRenderer extends JLabel implements ListCellRenderer<Object> {
		private static final long serialVersionUID = 1L;
		private Font uhOhFont;

		public ComboBoxRenderer() {
			setOpaque(true);
			setHorizontalAlignment(CENTER);
			setVerticalAlignment(CENTER);
		}

		/*
		 * This method finds the image and text corresponding
		 * to the selected value and returns the label, set up
		 * to display the text and image.
		 */
		public Component getListCellRendererComponent(
				JList<?> list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus) {
			// Get the selected index. (The index param isn't
			// always valid, so just use the value.)
			int selectedIndex = (Integer)value;

			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			// Set the icon; if there is no icon, show the colour name instead.
			ImageIcon icon = images[selectedIndex];
			String pet = rerouteColors[selectedIndex];
			setIcon(icon);
			// Text and font are set when the icon is missing; otherwise the text is cleared.
			if (icon == null) {
				setText(pet);
				setFont(list.getFont());
			} else {
				setText(null);
			}

			return this;
		}

		//Set the font and text when no image was found.
		protected void setUhOhText(String uhOhText, Font normalFont) {
			// The italic font is derived once from the first normalFont passed and reused on later
			// calls.
			if (uhOhFont == null) { //lazily create this font
				uhOhFont = normalFont.deriveFont(Font.ITALIC);
			}
			setFont(uhOhFont);
			setText(uhOhText);
		}

	}

	public JComboBox<?> getColorList() {
		return colorList;
	}

	public void setColorList(JComboBox<?> colorList) {
		this.colorList = colorList;
	}

}
