/*
 * Resolves a file path to one that exists and is readable, or returns null. readFilePath checks
 * the file itself, and writeFilePath checks the parent directory and re-appends the file name.
 * When the path fails as given, and only on Windows for paths without a drive letter, both turn
 * backslashes into slashes and try the path under the prefixes "/dev/fs/C/SFU" and then "C:/SFU".
 * iswindows tests the os.name value that is captured once, when the class loads.
 */
package unnamed;

import java.io.File;

public class FileUtil {
	static public String OSNAME = System.getProperty("os.name");
	
	static public boolean iswindows()
	{
		// A null os.name counts as not Windows.
		if (OSNAME != null && ( OSNAME.startsWith("Windows") || OSNAME.startsWith("Interix") ) )
			return true;
		return false;
	}
	
	static public String readFilePath(String path)
	{
		if (path == null)
			return null;
		File file = new File(path);
		if (file.exists() && file.canRead())
			return path;
		
		// not a relative path
		if (path.indexOf(":") == 1)
			return null;
		if (!FileUtil.iswindows())
			return null;
		
		StringBuffer buffFName = new StringBuffer(path.trim());
		int intPos;
		// For example, "tmp\a.jpeg" becomes "tmp/a.jpeg" and then "/tmp/a.jpeg", so the first
		// candidate is "/dev/fs/C/SFU/tmp/a.jpeg".
		while ( (intPos=buffFName.indexOf("\\")) >= 0)
			buffFName.replace(intPos, intPos+1, "/");
		
		String slashPath = buffFName.toString();
		if ( !slashPath.startsWith("/") )
			slashPath = "/" + slashPath;
		String cygPath = new StringBuffer("/dev/fs/C/SFU").append(slashPath).toString();
		file = new File(cygPath);
		if (file.exists() && file.canRead())
			return cygPath;
		
		cygPath = new StringBuffer("C:/SFU").append(slashPath).toString();
		file = new File(cygPath);
		if (file.exists() && file.canRead())
			return cygPath;
		
		return null;
	}
	
	static public String writeFilePath(String path)
	{
		File file = new File(path);
		if (file.exists() && file.canRead())
			return path;
		
		// A bare name such as "out.mov" has a null parent, so it resolves only if the file already
		// exists.
		String fileDir = file.getParent();
		String fileName = file.getName();
		if (fileDir == null || fileName == null)
			return null;
		
		StringBuffer buffFPath = new StringBuffer(fileDir); 
		int intPos;
		while (( intPos =buffFPath.indexOf("\\")) >= 0)
			buffFPath.replace(intPos, intPos+1, "/");
		
		String slashDir = buffFPath.toString();
		File	fPath = new File(slashDir);
		// If the directory is reachable, the file name is joined to the slash form of that
		// directory, even when the file is not there yet.
		if (fPath.exists() && fPath.canRead())
			return slashDir + "/" + fileName;
		
		if (!FileUtil.iswindows())
			return null;
		
		// not a relative path
		if (path.indexOf(":") == 1)
			return null;
		
		if ( !slashDir.startsWith("/") )
			slashDir = "/" + slashDir;
		String cygPath = new StringBuffer("/dev/fs/C/SFU").append(slashDir).toString();
		fPath = new File(cygPath);
		if (fPath.exists() && fPath.canRead())
			return cygPath + "/" + fileName;
		
		cygPath = new StringBuffer("C:/SFU").append(slashDir).toString();
		fPath = new File(cygPath);
		if (fPath.exists() && fPath.canRead())
			return cygPath + "/" + fileName;
		
		return null;
	}
}
