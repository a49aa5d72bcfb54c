package com;

import java.io.InputStream;
import java.util.Scanner;

public class StreamUtil {

	/** The whole stream as UTF-8 text; a null stream (no error body) gives null. */
	public static String readString(InputStream in) {
		if (in == null) {
			return null;
		}
		// "\\A" matches only at the start of input, so next() returns the whole stream; closing
		// the scanner also closes the stream.
		try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			// An empty stream gives "", not null.
			return scanner.hasNext() ? scanner.next() : "";
		}
	}
}
