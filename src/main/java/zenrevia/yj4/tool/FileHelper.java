/*
 * Wraps java.io file operations for creating, deleting, writing, reading and listing files and
 * folders by path string. Most methods catch any exception, print it, and report failure through a
 * false or null result rather than throwing. clearFolderByPath relies on getAllFileByPath to
 * collect nested files before deleting them. inputStreamtoByteArray is the one method that lets
 * IOException reach the caller.
 */
package zenrevia.yj4.tool;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 文件操作工具类
 */
public class FileHelper {

	/**
	 * 根据路径名新建文件夹 参数 path String -- 路径名 返回值 boolean -- true 操作成功 false 操作失败
	 */
	public static boolean createFolderByPath(String path) {
		File myFolderPath = new File(path);
		try {

			if (!myFolderPath.exists()) {
				// mkdir creates only the last path segment and its result is not checked, so this
				// method returns false only when an exception is thrown.
				myFolderPath.mkdir(); // 新建文件夹
			}

		} catch (Exception e) {
			System.out.println("新建目录操作出错");
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 根据路径名删除文件夹 参数 path String -- 路径名 返回值 boolean -- true 操作成功 false 操作失败
	 */
	public static boolean deleteFolderByPath(String path) {
		File delFolderPath = new File(path);
		try {

			// File.delete removes only a file or an empty folder, so a folder with contents makes
			// this return false.
			if (!delFolderPath.delete()) {
				return false;
			}

		} catch (Exception e) {
			System.out.println("删除文件夹操作出错");
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 创建文件并写入内容 参数 path String -- 路径名 返回值 File -- 返回 一个File对象，为空时失败
	 */
	public static File createFileByPathAndContent(String path, String mess) {
		File myFilePath = new File(path);
		try {
			if (!myFilePath.exists()) {
				myFilePath.createNewFile(); // 创建文件
			}
			// FileWriter opens in overwrite mode, so previous content is replaced; println adds a
			// line separator after mess.
			FileWriter resultFile = new FileWriter(myFilePath);
			PrintWriter myFile = new PrintWriter(resultFile);
			myFile.println(mess);

			// Closing the underlying writer flushes the written text to the file.
			resultFile.close();
		} catch (Exception e) {
			System.out.println("新建文件操作出错");
			e.printStackTrace();
			return myFilePath = null;
		}
		return myFilePath;

	}

	// 读取文件内容
	public static String readFileByPath(String path) {
		try {
			FileReader fr = new FileReader(path);
			BufferedReader br = new BufferedReader(fr);
			String sb = "";
			try {
				String line = br.readLine();
				while (line != null) {
					// readLine strips line terminators, so lines are joined with no separator:
					// "a\nb" reads back as "ab".
					sb += line;
					line = br.readLine();
				}
			} finally {
				br.close();
			}
			return sb;
		} catch (Exception e) {
			System.out.println("读取文件成字符串时，发生异常");
			e.printStackTrace();
			return null;
		}
	}

	public static File createFileByPath(String path) {
		File myFilePath = new File(path);
		try {
			if (!myFilePath.exists()) {
				myFilePath.createNewFile(); // 创建文件
			}
		} catch (Exception e) {
			System.out.println("新建文件操作出错");
			e.printStackTrace();
			return myFilePath = null;
		}
		return myFilePath;
	}

	/**
	 * 删除指定路径的文件
	 * 
	 * 参数 path String -- 路径名 返回值 boolean -- true 删除成功 false 删除失败
	 */
	public static boolean deleteFileByPath(String path) {
		File myDelFile = new File(path);
		try {

			if (!myDelFile.delete()) {
				return false;
			}

		} catch (Exception e) {
			System.out.println("删除文件操作出错");
			e.printStackTrace();

			return false;
		}

		return true;
	}

	/**
	 * 清除文件夹
	 * 
	 * 参数 path String -- 文件夹路径名 返回值 boolean -- true 操作成功 false 操作失败
	 */
	public static boolean clearFolderByPath(String path) {
		File delfilefolder = new File(path);
		try {

			if (delfilefolder.exists()) {
				for (File file : getAllFileByPath(path)) {
					// Only files are deleted here and nested subfolders stay, so the folder delete
					// below succeeds only when there are none; the mkdir afterwards still leaves a
					// folder at the path.
					file.delete();
				}
				delfilefolder.delete();
			}
			// Runs whether or not the folder existed, so a missing folder is created; the result
			// is true unless an exception was thrown.
			delfilefolder.mkdir(); // 重新建立文件夹

		} catch (Exception e) {
			System.out.println("清空目录操作出错");
			e.printStackTrace();

			return false;
		}

		return true;

	}

	/**
	 * 获取文件夹下的全部文件列表
	 */
	public static List<File> getAllFileByPath(String path) {

		try {
			LinkedList<String> folderList = new LinkedList<String>();
			folderList.add(path);
			ArrayList<File> list = new ArrayList<File>();
			// Breadth-first walk: folders are queued at the back and taken from the front, so
			// files of shallower folders come first; only regular files go into the result, never
			// folders.
			while (folderList.size() > 0) {
				File folder = new File(folderList.peek());
				folderList.removeFirst();
				File[] files = folder.listFiles();
				// When path is not a readable folder, listFiles yields null, the loop throws, and
				// the whole method returns null.
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						folderList.add(files[i].getPath());
					} else {
						list.add(files[i]);
					}

				}
			}
			return list;
		} catch (Exception e) {
			System.out.println("获取文件夹下的全部文件列表时，发生异常");
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] inputStreamtoByteArray(final InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n = 0;
		// read returns -1 at end of stream; each chunk of up to 4096 bytes is copied by its actual
		// length n, and the stream itself is left open for the caller.
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
		}
		return output.toByteArray();
	}

}
