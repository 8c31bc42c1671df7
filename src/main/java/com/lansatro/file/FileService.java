/*
 * Lists a directory as FileBean rows for a file browser, and creates and pastes files and folders
 * inside a working directory. getFileList builds the rows, sorts them newest first and stores a
 * "back" row for the parent, which getBackFb later returns. The create methods and pasle resolve
 * names against currentPath, so setCurrentPath must be called before them. Name clashes get "(1)",
 * "(2)" and so on appended to the full name.
 */
package com.lansatro.file;

import android.content.Context;

import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileService {
	public static final String ROOT_PATH = "/";
	/**
	 * Name of the parent-directory row that getFileList puts at the head of a listing of any path
	 * other than the root.
	 */
	public static final String BACK_TO_UP = "GET_BACK";
	/**
	 * Holds the last "back" row built by getFileList and keeps it across calls, including a later
	 * listing of the root.
	 */
	FileBean fb_backToUp;
	private String TAG = "FileService";
	/**
	 * When true, the log and cloud directories named in Manager are left out of listings.
	 */
	public boolean logswitch = true;
	/**
	 * Target directory for the create methods and pasle; it is null until setCurrentPath is
	 * called.
	 */
	private String currentPath;

	/**
	 * <b>function:</b>得到当前的路径
	 */
	public String getCurrentPath() {
		return currentPath;
	}

	/**
	 * <b>function:</b>设置当前的路径
	 */
	public void setCurrentPath(String currentPath) {
		this.currentPath = currentPath;
	}

	public static boolean isSdcard = false;
	public Context context;

	public FileService(Context context) {

		this.context = context;

	}

	/**
	 * <b>function:</b>根据路径名找到该目录下的文件
	 * 
	 * @param path
	 *            传入的路径信息
	 * @return 返回该目录的文件列表
	 */
	public List<FileBean> getFileList(String path) {

		List<FileBean> beans = new ArrayList<FileBean>();
		// 这是一个目录对象
		File file = new File(path);
		// 列出文件名
		File[] files = file.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (logswitch) {
				if (files[i].isDirectory()
						&& (files[i].getPath().equalsIgnoreCase(Manager.Path_log) || files[i]
								.getPath().equalsIgnoreCase(
										Manager.Path_cloud))) {
					continue;
				}
			}
			FileBean fb = new FileBean();
			fb.setName(files[i].getName());
			fb.setPath(files[i].getPath());
			fb.setLastModified(files[i].lastModified());
			fb.setDirectory(files[i].isDirectory());
			if(fb.isDirectory()){
				// fb.count counts every child, not just media. listFiles returns null for an
				// unreadable directory, which is then treated as empty.
				File[] fileSon = new File(fb.getPath()).listFiles();
				if (fileSon == null) fileSon = new File[0];
				fb.count=fileSon.length;
				for(int j=0;j<fileSon.length;j++){
					// The preview is the first child of type 1, 14, 15, 16 or 20. Each child seen
					// before a match resets subPath to "", so a folder with no match ends with "",
					// and an empty folder leaves subPath unset.
					int fileType = FileType.getFileType(fileSon[j].getPath());
					// 用目录中第一张图片或视频作为预览
					if (fileType==1) {
						fb.setSubPath(fileSon[j].getPath());
						break;
					}
					else if(fileType==14 
							|| fileType==16
							|| fileType==15
							|| fileType==20){
						fb.setSubPath(fileSon[j].getPath());
						break;
					}
					else{
						fb.setSubPath("");
					}
				}
			}
			fb.setCanRead(files[i].canRead());
			// The row's own type comes from its own path, apart from the child types used for the
			// preview.
			fb.setType(FileType.getFileType(fb.getPath()));
			//获取文件的具体大小，前面的getSizeSting是转化过得值
			fb.setSize(TextUtil.getSizeSting(files[i].length()));
			fb.setLastModifiedTime(TextUtil.getDateStringString(files[i]
					.lastModified()));		
			beans.add(fb);
		}
		// 按最后修改时间排序
		Collections.sort(beans, new FileComparator());
		// The "back" entry is stored through setBackToUp and put first in the returned list, the
		// row callers skip. At the root there is none.
		if (!path.equals(ROOT_PATH)) {
			// The back row for the app's sdcard folder is marked unreadable; every other non-root
			// path gets a readable one.
			if (path.equals(Manager.Path_sdcard_app)) {
				FileBean fb = new FileBean();
				Utils.log(1, TAG, "path2:"+file.getParent());
				fb.setName(BACK_TO_UP);
				fb.setPath(file.getParent());
				fb.setDirectory(true);
				fb.setCanRead(false);
				setBackToUp(fb);			
			} else {
				FileBean fb = new FileBean();
				fb.setName(BACK_TO_UP);
				fb.setPath(file.getParent());
				fb.setDirectory(true);
				fb.setCanRead(true);
				setBackToUp(fb);
				Utils.log(1, TAG, "path1:"+file.getParent());
			}
		} else {
			Utils.log(1, TAG, "path3:"+file.getParent());
		}
		// The sort runs oldest first, so reversing here puts the newest entry first, after "back".
		Collections.reverse(beans);
		// Both non-root branches have just set fb_backToUp, so the row inserted here belongs to
		// this path.
		if (!path.equals(ROOT_PATH)) beans.add(0, fb_backToUp);
		return beans;
	}

	public class FileComparator implements Comparator<FileBean> {

		@Override
		public int compare(FileBean first, FileBean second) {
			// Returns 0 for equal timestamps, keeping the Comparator contract.
			if (first.lastModified < second.lastModified) {
				return -1;
			} else if (first.lastModified > second.lastModified) {
				return 1;
			} else {
				return 0;
			}
		}

	}

	/**
	 * Returns the stored back row, or a new empty FileBean if no non-root listing has run yet.
	 */
	public FileBean getBackFb() {

		if (fb_backToUp != null) {
			return fb_backToUp;
		} else {

			return new FileBean();
		}

	}

	private void setBackToUp(FileBean fb_backToUp) {
		this.fb_backToUp = fb_backToUp;
	}

	/**
	 * <b>function:</b>创建一个普通文件，文件已经存在时在名字后加上序号创建
	 * 
	 * @throws IOException
	 */
	public boolean createFile(String name) throws IOException {
		File file = new File(currentPath, name);
		// Example: with "a" and "a(1)" present, the loop stops at i = 2 and "a(2)" is created. For
		// "x.txt" the suffix goes after the extension, giving "x.txt(1)".
		if (file.exists()) {
			int i = 1;
			while (true) {
				String nextName = name + "(" + i + ")";
				File finalFile = new File(currentPath, nextName);
				if (finalFile.exists()) {
					i++;
					continue;
				}
				// createSameNameFile runs the same search again from i = 1 and creates the file it
				// finds.
				return createSameNameFile(name);
			}

		} else {
			file.createNewFile();
		}

		return true;
	}

	/**
	 * <b>function:</b>如果有相同名字的文件夹（文件）时创建文件
	 * 
	 * @throws IOException
	 */
	public boolean createSameNameFile(String name) throws IOException {
		// Never tries the bare name, so the created file always has a numbered suffix.
		int i = 1;
		File file = null;
		while (true) {
			String nextName = name + "(" + i + ")";
			file = new File(currentPath, nextName);
			if (file.exists()) {
				i++;
				continue;
			}
			file.createNewFile();
			return true;
		}

	}

	/**
	 * <b>function:</b>创建文件夹，如果重名则在名字后加上序号创建
	 * 
	 * @throws IOException
	 */
	public boolean createFolder(String name) throws IOException {
		File file = new File(currentPath, name);
		// The result of mkdir is not checked, so true is returned either way.
		if (file.exists()) {
			int i = 1;
			while (true) {
				String nextName = name + "(" + i + ")";
				File finalFile = new File(currentPath, nextName);
				if (finalFile.exists()) {
					i++;
					continue;
				} else {
					finalFile.mkdir();
					break;
				}
			}
		} else {
			file.mkdir();
		}
		return true;
	}

	/**
	 * Static, so it is shared by every FileService instance. null or "" means there is nothing to
	 * paste.
	 */
	public static String copyFilePath;

	/**
	 * <b>function:</b>文件的拷贝操作
	 * 
	 * @throws IOException
	 */
	public boolean pasle() throws IOException {
		// Returns true only after a plain file is copied; a folder paste and an empty copyFilePath
		// both return false.
		if (copyFilePath != null && !copyFilePath.equals("")) {
			File file = new File(copyFilePath);
			String name = file.getName();
			File file2 = new File(currentPath, name);
			// A folder is copied into a same-named target, merging with it if it exists. A folder
			// pasted onto itself and plain files get a numbered name.
			if (file.isDirectory()) {
				// Canonical files compare the real locations, so pasting a folder into its own
				// parent gives "name(1)" rather than copying the folder onto itself.
				if (file2.getCanonicalFile().equals(file.getCanonicalFile())) {
					int i = 1;
					while ((file2 = new File(currentPath, name + "(" + i + ")")).exists()) i++;
				}
				copyFolder(file, file2);
			} else {
				if (file2.exists()) {
					int i = 1;
					while (true) {
						String nextName = name + "(" + i + ")";
						file2 = new File(currentPath, nextName);
						if (file2.exists()) {
							i++;
							continue;
						} else {
							break;
						}
					}
					file2.createNewFile();

				} else {
					file2.createNewFile();

				}
				copy(file, file2);
				return true;
			}
		}
		return false;
	}

	/**
	 * <b>function:</b>操作
	 * 
	 * @param file
	 *            原先的文件夹路径
	 * @param file2
	 *            新的文件夹路径
	 * @throws IOException
	 */
	public boolean copyFolder(File file, File file2) throws IOException {
		// Recurses depth first. A same-named file already in the target is overwritten, because
		// FileOutputStream truncates it.
		if (!file2.exists()) {
			file2.mkdir();
		}
		File[] files = file.listFiles();
		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName();
			File copyFile = new File(file2, name);
			if (!files[i].isDirectory()) {
				copy(files[i], copyFile);
			} else {
				copyFolder(files[i], copyFile);
			}
		}
		return false;
	}

	public void copy(File file, File file2) throws IOException {
		InputStream inputStream = new FileInputStream(file);
		OutputStream outputStream = new FileOutputStream(file2);
		// Copies in 1024-byte chunks. read returns -1 at the end of the stream; otherwise its r
		// bytes, which may be fewer than 1024, are written on each pass.
		byte[] buffer = new byte[1024];
		int r;
		while ((r = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, r);
		}
		outputStream.flush();
		outputStream.close();
		inputStream.close();

	}
}
