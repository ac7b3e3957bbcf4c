/*
 * Builds a short QuickTime movie from generated JPEG frames. It checks the movie both as raw bytes
 * and by opening it in a JMF player. SimpleMovieViewerTest also uses writeFrames.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImagesToMovieTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes frames jmfframe0001.jpeg ... into dir, each of another colour, and returns their bytes.
	 */
	static byte[][] writeFrames(File dir, int count, int width, int height) throws Exception {
		byte[][] frames = new byte[count][];
		for (int i = 1; i <= count; i++) {
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics g = image.getGraphics();
			// Hues i/count, here 1/3, 2/3 and 1, give each frame its own colour and so its own
			// bytes, so each search below can only find that frame.
			g.setColor(Color.getHSBColor(i / (float) count, 1f, 1f));
			g.fillRect(0, 0, width, height);
			g.dispose();
			// Four-digit padding, so the first frame is jmfframe0001.jpeg.
			File file = new File(dir, String.format("jmfframe%04d.jpeg", i));
			ImageIO.write(image, "jpeg", file);
			// The bytes are kept as written, so the movie can be searched for each JPEG verbatim.
			frames[i - 1] = Files.readAllBytes(file.toPath());
		}
		return frames;
	}

	@Test(timeout = 60000)
	public void makeMovieWritesEveryFrameAtTheGivenSizeAndRate() throws Exception {
		File src = tmp.newFolder("frames");
		byte[][] frames = writeFrames(src, 3, 64, 48);
		File outDir = tmp.newFolder("movies");

		// as SimpleMovie calls it: the source folder ends with a separator, ".mov" is added
		ImagesToMovie maker = new ImagesToMovie();
		maker.makeMovie(new File(outDir, "out").getPath(), 64, 48, 3, 2, src.getPath() + File.separator);

		File movie = new File(outDir, "out.mov");
		// ISO-8859-1 maps each byte to exactly one char, so a byte sequence can be found with
		// String.contains.
		String text = new String(Files.readAllBytes(movie.toPath()), StandardCharsets.ISO_8859_1);
		// These are the movie header and media data atoms, and the JPEG codec tag.
		assertTrue(text.contains("moov") && text.contains("mdat") && text.contains("jpeg"));
		for (byte[] frame : frames)
			assertTrue(text.contains(new String(frame, StandardCharsets.ISO_8859_1)));

		Player player = Manager.createRealizedPlayer(new MediaLocator("file://" + movie.getPath()));
		// Three frames at two per second last 1.5 seconds.
		assertEquals(1.5, player.getDuration().getSeconds(), 0.01);
		// The video keeps the 64 by 48 frame size.
		assertEquals(new Dimension(64, 48), player.getVisualComponent().getPreferredSize());
		player.close();
	}
}
