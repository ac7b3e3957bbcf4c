/*
 * Makes a movie as ImagesToMovieTest does and shows it with SimpleMovieViewer. It checks the
 * window size and that the media panel puts the video in the centre and the control panel below
 * it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.media.ui.DefaultControlPanel;

public class SimpleMovieViewerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 60000)
	public void showMoviePlaysWithTheControlPanelBelow() throws Exception {
		File src = tmp.newFolder("frames");
		ImagesToMovieTest.writeFrames(src, 3, 64, 48);
		File movie = new File(tmp.getRoot(), "out.mov");
		new ImagesToMovie().makeMovie(movie.getPath(), 64, 48, 3, 2, src.getPath() + File.separator);

		SimpleMovieViewer viewer = new SimpleMovieViewer();
		viewer.showMovie(movie.getPath(), 64, 48);
		try {
			// at least 80 by 80, plus 20 by 40 around the video
			assertEquals(new Dimension(100, 120), viewer.getSize());
			// opening the window starts the player, and realizing it fills the panel
			while (viewer.mediaPanel.getComponentCount() < 2)
				Thread.sleep(50);
			// The panel arranges the video and the controls with a BorderLayout.
			BorderLayout layout = (BorderLayout) viewer.mediaPanel.getLayout();
			assertEquals(new Dimension(64, 48), layout.getLayoutComponent(BorderLayout.CENTER).getPreferredSize());
			assertTrue(layout.getLayoutComponent(BorderLayout.SOUTH) instanceof DefaultControlPanel);
		} finally {
			// This runs even when an assertion fails, so the test ends with the player stopped and
			// the window closed.
			viewer.mediaPanel.stopPlayer();
			viewer.dispose();
		}
	}
}
