package un.broker.sharedUtils.sad;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.zip.GZIPInputStream;

/**
 * Helpers on documents as the server sends them.
 */
public class DocumentUtils {

	/** The object the server sent gzip-compressed and serialized; a payload that is not one fails. */
	public static Object unzipObject(byte[] zipped) {
		try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(zipped)))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Unreadable server data", e);
		}
	}

	/** Whether two values are equal, null equal to null. */
	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
