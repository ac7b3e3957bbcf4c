/*
 * Command-line entry point that parses flags into static fields. With "play", or with no mode
 * word, it shows the movie at -path in SimpleMovieViewer. With "make", it builds a movie at -path
 * from frames in -src through ImagesToMovie and then exits.
 */
package unnamed;

import java.io.File;

public class SimpleMovie {
	
	private static String path = null;
	private static String srcPath = null;
	private static int width = 0;
	private static int height = 0;
	private static int numImages = 0;
	private static int rate = 1;
	private static boolean bPlay = true;
	private static boolean bDebug = false;

	/**
	 * Unknown flags are ignored, and a value that fails to parse as a number leaves the previous
	 * setting.
	 */
	public static void setValue(String para, String value) {
		if (para.equalsIgnoreCase("-path")) {
			path = value;
		} else if (para.equalsIgnoreCase("-src")) {
			srcPath = value;
		} else {
			try {
				if (para.equalsIgnoreCase("-width"))
					width = Integer.parseInt(value);
				else if (para.equalsIgnoreCase("-height"))
					height = Integer.parseInt(value);
				else if (para.equalsIgnoreCase("-size"))
					numImages = Integer.parseInt(value);
				else if (para.equalsIgnoreCase("-rate"))
					rate = Integer.parseInt(value);
			} catch (NumberFormatException nfExp) {
			}
		}
	}

	public static void main(String[] args) {
		if (args == null) {
			System.exit(0);
		}
		int len = args.length;
		int i;
		
		srcPath = "/tmp/";

		try {
			for (i = 0; i < len; i++) {
				String para = args[i];
				if (para.equalsIgnoreCase("-debug")) {
					bDebug = true;
				}
				else if (args[i].startsWith("-")) {
					i++;
					if (i >= len) {
						break;
					}
					setValue(para, args[i]);
				} else if (para.equalsIgnoreCase("make")) {
					bPlay = false;
				} else if (para.equalsIgnoreCase("play")) {
					bPlay = true;
				}
			}
		} catch (NumberFormatException nfExp) {
		}
		// Without -path, the program exits silently.
		if (path == null)
			System.exit(0);
		if (srcPath == null || srcPath.length() < 1)
			srcPath = "/tmp/";
		
		if ( !srcPath.endsWith(File.separator) )
			srcPath = srcPath + File.separator;
		
		if (rate <= 0)
			rate = 1;
		// Make mode needs both dimensions greater than 2 and exits otherwise. Play mode falls back
		// to 100.
		if (width <= 2 || height <= 2) {
			if (!bPlay)
				System.exit(0);
			if (width <= 2)
				width = 100;
			if (height <= 2)
				height = 100;
		}
		if (bPlay) {
			SimpleMovieViewer viewer = new SimpleMovieViewer();
			viewer.setDebugMode(bDebug);
			viewer.showMovie(path, width, height);
		} else {
			ImagesToMovie movieMaker = new ImagesToMovie();
			movieMaker.setDebugMode(bDebug);
			movieMaker.makeMovie(path, width, height, numImages, rate, srcPath);
			System.exit(0);
		}
	}
}
