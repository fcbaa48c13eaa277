/*
 * Opens new declarations as the settings' user (or as broker1 or clerk1) and types reference codes
 * one at a time, checking the names, flags and amounts filled from them and the messages left in
 * the declaration's container. Most checks happen on typing, so each assertion reads the message
 * list right after a single field change; verify and Store add the checks made at lodgement. Store
 * keeps the reference, the hashed PIN and the stamp, and a second declaration with the same
 * reference is refused. Changes to the user property and the language are always undone in finally
 * blocks.
 */
package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

import so.kernel.client.VisualDocument;
import so.kernel.client.VisualForm;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.VisualFacet;
import testsupport.Gui;

/**
 * The declaration's parties as the host opens it: the general segment's reference lookups (offices
 * of the user, keys, declarant, companies, accounts, guarantees), the checks of these on verify and
 * lodgement, and the language switch.
 */
class PartiesTest {

	private static final String DOC = "un.broker.asysad.D_asysad";

	private static DataField f(VisualDocument vd, String path) {
		return vd.getDocument().de(path);
	}

	/** The messages of the declaration, each once. */
	private static List<String> messages(VisualDocument vd) {
		// The container may hold the same text more than once, so duplicates are removed before
		// lists are compared exactly.
		return vd.getDocument().getMessageContainer().getTexts().stream().distinct().collect(Collectors.toList());
	}

	/** Presses Store, answering the message that refuses it; returns the message. */
	private static String refusedStore(VisualDocument vd) {
		// The OK is queued before the press, because the refusal is shown during it.
		Gui.answer("OK");
		Gui.press(vd, "Store");
		Gui.awaitAnswers();
		return Gui.lastShown().trim();
	}

	private static void type(VisualDocument vd, String path, String text) {
		Gui.type(vd, f(vd, path), text);
	}

	/**
	 * Looks up the field's facet on the first tab of the S.A.D. form, on the event thread.
	 */
	private static VisualFacet facet(VisualDocument vd, DataField d) {
		return Gui.edt(() -> {
			VisualForm form = vd.getForm("S.A.D.");
			return form.getPageAtTabbedPane(0).getFacet(d);
		});
	}

	/** An import for home use (IM 4) of the consignee by the declarant, in the office of the user. */
	private static VisualDocument importOf(String declarant, String consignee) {
		// The declarant and consignee are typed last, so their checks run with the model and
		// procedure already set.
		VisualDocument vd = Gui.open(DOC, "New", null);
		type(vd, "IDE.TYP.SAD", "IM");
		type(vd, "IDE.TYP.PRC", "4");
		type(vd, "DEC.COD", declarant);
		type(vd, "CMP.CON.COD", consignee);
		return vd;
	}

	/** Item 1 of mobile telephones, with the consignee's import licence they need. */
	private static void telephones(VisualDocument vd) {
		// Item 1 of the numbered ITM segment; telephones need a licence, so both fields are always
		// typed together.
		DataSet item = ((KNumberedSubDataSet) vd.getDocument().ds("ITM")).getDocument(1);
		Gui.type(vd, item.ds("TAR").ds("HSC").de("NB1"), "85171200");
		Gui.type(vd, item.ds("LIC").de("COD"), "IL2023001");
	}

	@Test
	void theGeneralSegmentFillsFromItsReferenceLookups() {
		VisualDocument vd = Gui.open(DOC, "New", null);
		assertEquals("CBN01", f(vd, "IDE.CUO.COD").getContent(), "the user's first office");
		assertEquals("officer1@aw", f(vd, "LOGIN_NAME").getContent());
		assertEquals(Set.of("CBN01", "CBN02"), f(vd, "USR.CUO").getContent());
		// CBN03 is not in the user's set {CBN01, CBN02}, so the office stays CBN01.
		type(vd, "IDE.CUO.COD", "CBN03");
		assertEquals("CBN01", f(vd, "IDE.CUO.COD").getContent(), "the office list is the user's");
		type(vd, "IDE.CUO.COD", "CBN02");
		assertEquals("Yaounde Airport", f(vd, "IDE.CUO.NAM").getContent());

		type(vd, "IDE.TYP.SAD", "EX");
		type(vd, "IDE.TYP.PRC", "1");
		assertEquals("E", f(vd, "PTY.FLW").getContent());
		assertEquals("27 Place of loading", f(vd, "LBL.LOP").getContent());
		// The lower-case code is still found, and the declarant's name is then filled and
		// disabled.
		type(vd, "DEC.COD", "d0001");
		assertEquals("Transit Express Brokers", f(vd, "DEC.NAM").getContent());
		assertFalse(f(vd, "DEC.NAM").isEnabled());
		type(vd, "CMP.EXP.COD", "M012345678901A");
		assertEquals("Douala Import Export SARL\nBP 1200 Douala", f(vd, "CMP.EXP.NAM").getContent());
		type(vd, "TRS.RSP.COD", "P112233445566C");
		assertEquals("Atlantic Logistics SA\nPort of Kribi", f(vd, "TRS.RSP.NAM").getContent());
		// Account CR001 sets the payment type C and names the mode of payment.
		type(vd, "FIN.ACC", "CR001");
		assertEquals("C", f(vd, "IDE.PST.TMP.TY2").getContent());
		assertEquals("Credit account", f(vd, "FIN.MPN").getContent());
		type(vd, "FIN.GTY.NAM", "GT001");
		assertEquals(new BigDecimal("5000000"), f(vd, "FIN.GTY.AMT").getContent());
		// The guarantee date comes back as a Date and is compared in dd/MM/yyyy form.
		assertEquals("01/01/2020", new SimpleDateFormat("dd/MM/yyyy").format(f(vd, "FIN.GTY.DAT").getContent()));
		assertTrue(messages(vd).isEmpty(), messages(vd).toString());
		Gui.close(vd);
	}

	@Test
	void declarantsAreCheckedAndAnInHouseDeclarantBringsItsCompany() {
		VisualDocument vd = importOf("D9999", "");
		assertTrue(messages(vd).contains("Declarant code incorrect"), messages(vd).toString());
		type(vd, "DEC.COD", "D0004");
		assertEquals(List.of("Declarant is suspended"), messages(vd));
		type(vd, "CMP.CON.COD", "M012345678901A");
		// The OK is queued before D0005 is typed, because that declarant's company replaces the
		// consignee and a dialog says so.
		Gui.answer("OK");
		type(vd, "DEC.COD", "D0005");
		Gui.awaitAnswers();
		assertEquals("Consignee will change", Gui.lastShown().trim());
		assertEquals("M098765432109B", f(vd, "CMP.CON.COD").getContent());
		assertTrue(messages(vd).isEmpty(), messages(vd).toString());
		Gui.close(vd);
	}

	@Test
	void theItemsBillsOfLadingGoWithTheManifest() {
		VisualDocument vd = importOf("D0001", "M012345678901A");
		DataField bol = ((KNumberedSubDataSet) vd.getDocument().ds("ITM")).getDocument(1).ds("LNK").de("TPT");
		// Once a manifest is given, each item needs a bill of lading; once it is cleared, a bill
		// of lading left in place is refused.
		type(vd, "IDE.MAN", "10/03/2025 145");
		assertEquals(List.of("BL reference cannot be empty"), messages(vd));
		Gui.type(vd, bol, "MSCUDLA4471");
		assertTrue(messages(vd).isEmpty(), messages(vd).toString());
		type(vd, "IDE.MAN", "");
		assertEquals(List.of("BL reference must be empty when manifest reference is empty"), messages(vd));
		Gui.close(vd);
	}

	@Test
	void companiesMustBeKnownAndHaveAuthorisedTheDeclarant() {
		VisualDocument vd = importOf("D0003", "M555444333222D");
		// The closed company is refused and its name left empty.
		assertEquals(List.of("Company code incorrect"), messages(vd), "a company closed since 2015");
		assertEquals("", f(vd, "CMP.CON.NAM").getContent());
		type(vd, "CMP.CON.COD", "M012345678901A");
		// The authorisation between company and declarant is only checked on verify.
		assertFalse(vd.verify());
		assertTrue(messages(vd).contains("The declarant is not authorised by the company"), messages(vd).toString());
		// userSetContent bypasses the office list, so CBN04 is accepted as content and then
		// flagged.
		Gui.run(() -> f(vd, "IDE.CUO.COD").userSetContent("CBN04"));
		assertTrue(messages(vd).contains("Unauthorized customs office"), "an office set other than by its list");
		Gui.close(vd);
	}

	@Test
	void paymentAccountsAreCheckedAgainstTheDeclaration() {
		VisualDocument vd = importOf("D0002", "M012345678901A");
		// Each pair is an account and the single message it must leave; in every case the mode of
		// payment stays null.
		String[][] refused = { { "CR009", "Invalid deferred payment reference" }, { "PP002", "Account is suspended" },
				{ "CR002", "Account company code incompatible with consignee code" },
				{ "PP001", "Account declarant code incompatible with declarant code" } };
		for (String[] account : refused) {
			type(vd, "FIN.ACC", account[0]);
			assertEquals(List.of(account[1]), messages(vd), account[0]);
			assertNull(f(vd, "FIN.MPN").getContent(), "the mode of payment is left as it was");
		}
		type(vd, "FIN.ACC", "");
		type(vd, "DEC.COD", "D0001");
		// The duty of 250000 is above PP001's balance of 200000 and is refused; after the duty
		// drops to 150000, the account is cleared and typed again and then passes.
		type(vd, "FIN.AMT.DTY", "250000");
		type(vd, "FIN.ACC", "PP001");
		assertEquals(List.of("Account has insufficient credit"), messages(vd), "a balance of 200000");
		type(vd, "FIN.AMT.DTY", "150000");
		type(vd, "FIN.ACC", "");
		type(vd, "FIN.ACC", "PP001");
		assertEquals("Prepayment account", f(vd, "FIN.MPN").getContent());
		assertTrue(messages(vd).isEmpty(), messages(vd).toString());
		Gui.close(vd);
	}

	@Test
	void theGuaranteeIsAValidAccountOfTheCompany() {
		VisualDocument vd = importOf("D0001", "M098765432109B");
		// A credit account is not a guarantee, GT002 is suspended, and GT001 belongs to another
		// company, which is only a warning but still fails verify.
		type(vd, "FIN.GTY.NAM", "CR001");
		assertTrue(messages(vd).contains("Invalid guarantee reference"), messages(vd).toString());
		type(vd, "FIN.GTY.NAM", "GT002");
		assertTrue(messages(vd).contains("Guarantee account is suspended"), messages(vd).toString());
		type(vd, "FIN.GTY.NAM", "GT001");
		assertEquals(List.of("Guarantee account of another company or declarant"), messages(vd), "a warning");
		assertFalse(vd.verify());
		// With the guarantee's own company as consignee, and GT001 cleared and typed again, no
		// guarantee message is left.
		type(vd, "CMP.CON.COD", "M012345678901A");
		type(vd, "FIN.GTY.NAM", "");
		type(vd, "FIN.GTY.NAM", "GT001");
		vd.verify();
		assertFalse(messages(vd).toString().contains("Guarantee"), messages(vd).toString());
		Gui.close(vd);
	}

	@Test
	void storeLodgesTheKeysTheStampAndTheHashedPinOnce() throws Exception {
		// A nanoTime ending in 123456789 gives P456789, which keeps the reference distinct from
		// earlier runs.
		String nbr = "P" + System.nanoTime() % 1000000;
		VisualDocument vd = importOf("D0001", "M012345678901A");
		type(vd, "DEC.REF.NBR", nbr);
		type(vd, "FIN.PIN.TMP", "4321");
		// A link to item rank 5, where no such item exists, is dropped when Store refuses the
		// declaration for having no commodity code.
		Gui.run(() -> ((KNumberedSubDataSet) vd.getDocument().ds("INT")).at(1).de("ARC").tryToSetContent(5));
		assertEquals("A declaration is lodged with at least one item and its commodity code", refusedStore(vd));
		assertEquals(0, ((KNumberedSubDataSet) vd.getDocument().ds("INT")).countDocuments(), "a link to no item is dropped");
		telephones(vd);
		Gui.answer("Keep open");
		Gui.press(vd, "Store");
		Gui.awaitAnswers();
		Gui.close(vd);

		VisualDocument view = Gui.open(DOC, "View", Gui.keys("DEC.REF.NBR", nbr));
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), f(view, "DEC.REF.YER").getContent());
		// Builds the hex SHA-256 of "4321" with two lower-case digits per byte, which must equal
		// the stored PIN; the typed PIN itself is cleared.
		StringBuilder hash = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest("4321".getBytes(StandardCharsets.UTF_8)))
			hash.append(String.format("%02x", b));
		assertEquals(hash.toString(), f(view, "FIN.PIN.PIN").getContent());
		assertNull(f(view, "FIN.PIN.TMP").getContent());
		// The customs stamp is the role, the office and today's date, one per line.
		assertEquals("Customs Officer\nCBN01\n" + new SimpleDateFormat("dd/MM/yyyy").format(new Date()), f(view, "STM.CUS").getContent());
		Gui.close(view);

		VisualDocument again = importOf("D0001", "M012345678901A");
		type(again, "DEC.REF.NBR", nbr);
		telephones(again);
		// The same declarant reference in the same year is refused on a second Store.
		assertEquals("A declaration with this declarant reference already exists", refusedStore(again));
		Gui.close(again);
	}

	@Test
	void aBrokerDeclaresForItsDeclarantsAndStampsAsBrokerAUserWithoutTheRightCannot() {
		System.setProperty("host.user.id", "broker1");
		try {
			VisualDocument vd = Gui.open(DOC, "New", null);
			assertEquals("Broker Agent", f(vd, "DEC.REP").getContent());
			// The declarant field is a combo box holding only the broker's two declarants.
			JComboBox<?> declarants = (JComboBox<?>) facet(vd, f(vd, "DEC.COD")).getComponent();
			assertEquals(2, declarants.getItemCount(), "the broker's declarants");
			assertTrue(Gui.edt(declarants::isShowing), "box 14 shows them");
			// userSetContent bypasses the combo list, so D0003 is set and then refused as not the
			// broker's.
			Gui.run(() -> f(vd, "DEC.COD").userSetContent("D0003"));
			assertTrue(messages(vd).contains("Logged user is not authorized to declare for this declarant"), messages(vd).toString());
			Gui.run(() -> declarants.setSelectedItem("D0002"));
			assertEquals("D0002", f(vd, "DEC.COD").getContent());
			type(vd, "IDE.TYP.SAD", "IM");
			type(vd, "IDE.TYP.PRC", "4");
			type(vd, "CMP.CON.COD", "M012345678901A");
			type(vd, "DEC.REF.NBR", "B" + System.nanoTime() % 1000000);
			telephones(vd);
			// Yes answers the re-submit question and Keep open answers the end of the transaction,
			// both raised while the event is handled.
			Gui.answer("Yes");
			Gui.answer("Keep open");
			Gui.run(() -> vd.getDocument().fire(new KernelEvent(vd.getDocument(), 3128)));
			Gui.awaitAnswers();
			assertTrue(Gui.shown.toString().contains("Do you want to re-submit the declaration?"), Gui.shown.toString());
			assertTrue(f(vd, "STM.BRO").getString("").startsWith("Broker Agent\nCBN01\n"), f(vd, "STM.BRO").getString(""));
			assertTrue(vd.getDocument().getKeys().de("instanceId").getContent() != null, "stored");
			Gui.close(vd);


			// Set inside the try, so the finally block also clears this user.
			System.setProperty("host.user.id", "clerk1");
			VisualDocument denied = Gui.open(DOC, "New", null);
			// clerk1 lacks the right to New: the office is disabled and verify fails with the
			// refusal.
			assertFalse(f(denied, "IDE.CUO.COD").isEnabled());
			assertFalse(denied.verify());
			assertTrue(messages(denied).contains("Logged user is not authorized to perform operation \"New\""), messages(denied).toString());
			Gui.close(denied);
		} finally {
			System.clearProperty("host.user.id");
		}
	}

	@Test
	void theLanguageSwitchRelabelsTheDeclarationAndItsNames() {
		VisualDocument vd = Gui.open(DOC, "New", null);
		type(vd, "GEN.CTY.EPT.COD", "CN");
		type(vd, "IDE.CUO.COD", "CBN02");
		assertEquals("en", f(vd, "LNG").getContent());
		assertEquals("Yaounde Airport", f(vd, "IDE.CUO.NAM").getContent());
		try {
			// The switch relabels open documents, so names already filled turn French and French
			// names typed afterwards resolve to their codes.
			Gui.language("French");
			assertEquals("fr", f(vd, "LNG").getContent());
			assertEquals("Aeroport de Yaounde", f(vd, "IDE.CUO.NAM").getContent());
			assertEquals("Chine", f(vd, "GEN.CTY.EPT.NAM").getContent());
			type(vd, "TPT.LOP.NAM", "Le Havre");
			assertEquals("FRLEH", f(vd, "TPT.LOP.COD").getContent(), "a name in the language finds its code");
			type(vd, "TPT.CUO.NAM", "Port de Kribi");
			assertEquals("CBN03", f(vd, "TPT.CUO.COD").getContent());
			assertTrue(messages(vd).isEmpty(), messages(vd).toString());
		} finally {
			// English is restored even on failure, so later tests see English names.
			Gui.language("English");
		}
		assertEquals("China", f(vd, "GEN.CTY.EPT.NAM").getContent());
		assertEquals("en", f(vd, "LNG").getContent());
		Gui.close(vd);
	}
}
