package un.broker.asysad.client.rules;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.globalConfig.util.GlobalConfigUtilities;

/**
 * The scan given to the attached document typed (TEM.ATD.IMG changed) is as the scan settings
 * have it: a PDF or an image of at most Client.AW.Scan.MaxSize kilobytes. Any other file is
 * dropped, and the user told why.
 */
public class R_ScanSettings extends Rule {

	private static final long serialVersionUID = 1L;

	@Override
	protected void apply(KernelEvent e) {
		DataField img = e.getDataField();
		if (!(img.getContent() instanceof byte[]))
			return;
		byte[] scan = (byte[]) img.getContent();
		int maxSize = Integer.parseInt(GlobalConfigUtilities.getProperty("Client.AW.Scan.MaxSize", "2048"));
		if (scan.length <= maxSize * 1024L && (isPdf(scan) || isImage(scan)))
			return;
		img.tryToSetContent(null);
		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
				R_ListContainers.lng("The scan must be a PDF or an image of at most (KB)") + " " + maxSize, R_ListContainers.lng("Error"),
				KOptionPane.ERROR_MESSAGE);
	}

	private static boolean isPdf(byte[] scan) {
		return new String(scan, 0, Math.min(scan.length, 5), StandardCharsets.ISO_8859_1).equals("%PDF-");
	}

	private static boolean isImage(byte[] scan) {
		try {
			return ImageIO.read(new ByteArrayInputStream(scan)) != null;
		} catch (IOException ex) {
			return false;
		}
	}
}
