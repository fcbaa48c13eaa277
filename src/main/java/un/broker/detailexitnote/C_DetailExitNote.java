package un.broker.detailexitnote;

/**
 * Shared by the classes of the exit note (gate pass) document: the spacing of its page.
 */
public interface C_DetailExitNote {
	int PADDING = 25;
	int BOTTOM_PADDING = 10;
	int RIGHT_PADDING = 10;
}
