/**
 * Writes the message to standard output after a fixed prefix.
 */
public final class Debug {
	public static void print(String s) {
		System.out.println("DEBUG >> " + s);
	}
}
