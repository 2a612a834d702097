public final class Debug {
	public static boolean enabled = true;

	public static void print(String s) {
		if (enabled)
			System.out.println("DEBUG >> " + s);
	}
}
