/*
 * Stand-in for the application server (absent from this repository): in-process, written from the
 * callers of its middle events and final actions.
 */
package appserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.Operation;

/**
 * The exit note (gate pass): the offices of the user (2030), the release order of an item as a
 * zipped PDF (3055), and its final action, which records the exit of the goods.
 */
public class ExitNoteServer implements MiddleEventHandler, FinalActionHandler {

    /** Label and path (in the item's SAD) of each line of the release order. */
    private static final String[][] RELEASE_ORDER = { { "Assessment reference", "ASS.ALL" }, { "Item number", "ITM" },
            { "Container number", "PCK.EXT.CTN.IDE" }, { "Packages exited", "PCK.EXT.NBR" },
            { "Total packages", "PCK.NBR" }, { "Package type", "PCK.TYP.NAM" }, { "Weight exited", "PCK.EXT.GRS" },
            { "Total gross weight", "WGT.GRS" }, { "Seal number", "PCK.EXT.SEL" }, { "Marks and numbers", "PCK.MK1" },
            { "", "PCK.MK2" } };

    public DataSet handle(int event, Document doc, DataSet request) throws IOException {
        DataSet result = new DataSet();
        switch (event) {
            case 2030:
                result.add("User authorized customs offices").tryToSetContent(Users.offices());
                return result;
            case 3055:
                result.add("PDF").tryToSetContent(zip("ReleaseOrder.pdf", releaseOrder(request)));
                return result;
            default:
                throw new IllegalArgumentException("Middle event " + event);
        }
    }

    /** The exit is stamped (date, time, user); a gate pass first stored here, later ones updated. */
    public String prepare(Operation action, Document doc, DataSet sent) {
        DataSet ext = sent.ds("normal").ds("EXT");
        Date now = new Date();
        ext.de("DAT").tryToSetContent(now);
        ext.de("TIM").tryToSetContent(new SimpleDateFormat("HH:mm").format(now));
        ext.de("USR").tryToSetContent(Users.currentId());
        return sent.ds("keys").de("instanceId") == null ? "store" : "update";
    }

    private static byte[] releaseOrder(DataSet sad) throws IOException {
        try (PDDocument pdf = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage(PDRectangle.A4);
            pdf.addPage(page);
            try (PDPageContentStream s = new PDPageContentStream(pdf, page)) {
                s.beginText();
                s.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 16);
                s.newLineAtOffset(60, 770);
                s.showText("Release order");
                s.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 11);
                s.setLeading(20);
                s.newLine();
                for (String[] line : RELEASE_ORDER) {
                    Data d = sad.getData(line[1]);
                    s.newLine();
                    s.showText((line[0].isEmpty() ? "" : line[0] + ": ") + (d == null ? "" : d.toString()));
                }
                s.endText();
            }
            pdf.save(out);
            return out.toByteArray();
        }
    }

    private static byte[] zip(String name, byte[] content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content);
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
