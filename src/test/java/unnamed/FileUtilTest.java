/*
 * Checks how FileUtil checks paths for reading and writing. On a non-Windows system a path is
 * returned as given, and on Windows a relative path is mapped under C:/SFU. Each test picks the
 * system by overwriting the static FileUtil.OSNAME. restore then puts the saved name back and
 * removes the C: folder tree, so no test sees another's system name or files. readFilePath returns
 * null unless the file exists. writeFilePath also accepts a new file in an existing folder.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Read when the instance is built, before this test changes it.
	 */
	private final String osName = FileUtil.OSNAME;
	// "C:/SFU/..." is a relative path off Windows, so the mapping's last candidate lies in the
	// working directory
	private final File sfu = new File("C:");

	@After
	public void restore() {
		FileUtil.OSNAME = osName;
		// Removes the C:/SFU tree that the mapping test creates in the working directory.
		deleteAll(sfu);
	}

	/**
	 * Deletes children first, because File.delete fails on a non-empty folder.
	 */
	private static void deleteAll(File file) {
		// listFiles returns null for a plain file or a missing path, which then go straight to
		// delete.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteAll(child);
		file.delete();
	}

	@Test
	public void pathsAsGivenOnEverySystem() throws Exception {
		FileUtil.OSNAME = "Linux";
		File existing = tmp.newFile("a.jpeg");
		File dir = tmp.getRoot();

		assertNull(FileUtil.readFilePath(null));
		assertNull(FileUtil.readFilePath(new File(dir, "missing.jpeg").getPath()));
		assertEquals(existing.getPath(), FileUtil.readFilePath(existing.getPath()));

		assertEquals(existing.getPath(), FileUtil.writeFilePath(existing.getPath()));
		// The file does not exist yet but its folder does, so the path comes back as given.
		assertEquals(dir.getPath() + "/new.mov", FileUtil.writeFilePath(new File(dir, "new.mov").getPath()));
		assertNull(FileUtil.writeFilePath(new File(dir, "nodir/new.mov").getPath()));
		// a bare name has no parent folder, so it must exist already
		assertNull(FileUtil.writeFilePath("surely-not-here.mov"));
	}

	@Test
	public void windowsMapsRelativePathsUnderSfu() throws Exception {
		new File("C:/SFU/sub").mkdirs();
		new File("C:/SFU/sub/a.jpeg").createNewFile();

		// A null system name counts as not Windows.
		FileUtil.OSNAME = null;
		assertFalse(FileUtil.iswindows());
		FileUtil.OSNAME = "Linux";
		// Off Windows the backslash path is taken literally, so it is not found.
		assertNull(FileUtil.readFilePath("sub\\a.jpeg"));
		assertNull(FileUtil.writeFilePath("sub/new.mov"));

		FileUtil.OSNAME = "Interix";
		assertTrue(FileUtil.iswindows());
		FileUtil.OSNAME = "Windows XP";
		// The backslashes become forward slashes under C:/SFU, where the file was created above.
		assertEquals("C:/SFU/sub/a.jpeg", FileUtil.readFilePath("sub\\a.jpeg"));
		assertEquals("C:/SFU/sub/new.mov", FileUtil.writeFilePath("sub/new.mov"));
		// a drive path is not mapped
		assertNull(FileUtil.readFilePath("D:\\sub\\a.jpeg"));
		assertNull(FileUtil.writeFilePath("D:/sub/new.mov"));
	}
}
