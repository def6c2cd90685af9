/*
 * Static file and network helpers with no shared state. They read and write a one-line UTF-8 text
 * file, copy single files and whole folder trees, save a stream or a URL download to a path, and
 * show a modal error dialog that ends the activity. Each helper opens and closes its own streams.
 * Most failures are swallowed with a console message or returned as false, while the stream copy
 * and download methods rethrow the cause wrapped in Exception.
 */
package com.ixnevio.gamecenter.utl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

/**
 * 更新
 */
public class UpdateAppUtl {

	/**
	 * 读取文件内容
	 */
	public static String readSaveVer(String path) {
		// Returns the empty string when the file is missing or reading fails. It returns null when
		// the file exists but is empty, because readLine then returns null. Only the first line is
		// read.
		String s = "";
		File f = new File(path);
		try {
			if (f.isFile() && f.exists()) {
				InputStreamReader isr = new InputStreamReader(
						new FileInputStream(f), "UTF-8"); // 考虑到编码格式
				BufferedReader br = new BufferedReader(isr);
				s = br.readLine();
				br.close();
			}
		} catch (Exception e) {
			System.out.println("读取文件内容出错");
		}
		return s;
	}

	/**
	 * 写入信息
	 *
	 * @param content
	 *            需要写入的内容
	 */
	public static void writeSaveVer(String path, String content) {
		File f = new File(path);
		try {
			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}

			if (!f.isFile()) {
				f.createNewFile();
			}

			// FileOutputStream without append truncates the file, so content replaces whatever it
			// held.
			OutputStreamWriter osw = new OutputStreamWriter(
					new FileOutputStream(f), "UTF-8");

            osw.append(content);

			osw.flush();
			osw.close();

		} catch (Exception e) {
			System.out.println(e);
			System.out.println("读取文件内容出错");
		}
	}

    /**
     * 写入信息
     *
     * @param content
     *            需要写入的内容
     */
    public static void writeSaveUpdata(String path, String content) {
        // Unlike writeSaveVer, this creates no parent folders, so a missing folder makes the open
        // fail and the content is dropped.
        File f = new File(path);
        try {
            OutputStreamWriter osw = new OutputStreamWriter(
                    new FileOutputStream(f), "UTF-8");

            osw.append(content);

            osw.flush();
            osw.close();

        } catch (Exception e) {
            System.out.println("读取文件内容出错");
        }
    }

	/**
	 * 复制单个文件
	 */
	public static boolean copyFile(String oldPath, String newPath,
			boolean isDel) {
		File oldfile = new File(oldPath);
		if (!oldfile.exists()) {
			return false;
		}
		if (!oldfile.isFile()) {
			return false;
		}

		File newfile = new File(newPath);
		// isDel only adds an explicit delete. FileOutputStream truncates, so an existing target is
		// overwritten either way. Parent folders are created only when the target does not yet
		// exist.
		if (newfile.exists()) {
			if (isDel) {
				new File(newPath).delete();
			}
		} else {
			if (!newfile.getParentFile().exists()) {
				if (!newfile.getParentFile().mkdirs()) {
					return false;
				}
			}
		}

		InputStream inStream = null;
		OutputStream outStream = null;

		try {
			inStream = new FileInputStream(oldfile); // 读入原文件
			outStream = new FileOutputStream(newfile);// 输出文件
			byte[] buffer = new byte[1024];
			int length = 0;

			while ((length = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, length);
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (outStream != null) {
					outStream.close();
				}
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 复制整个文件夹内容
	 */
	public static boolean copyDirectory(String oldPath, String newPath,
			boolean isDel) {

		File file = new File(oldPath);
		if (!file.exists()) {
			return false;
		}
		if (!file.isDirectory()) {
			return false;
		}

		// A trailing separator lets child names be appended directly: copying /a to /b makes
		// newPath /b/, so /a/x.txt goes to /b/x.txt.
		if (!newPath.endsWith(File.separator)) {
			newPath = newPath + File.separator;
		}

		File file2 = new File(newPath);
		// An existing destination returns false unless isDel is set. With isDel, delete() is
		// attempted on it and copying carries on into that path.
		if (file2.exists()) {
			if (isDel) {
				new File(newPath).delete();
			} else {
				return false;
			}
		} else {
			System.out.println("目的目录不存在，准备创建。。。");
			if (!file2.mkdirs()) {
				System.out.println("复制目录失败：创建目的目录失败！");
				return false;
			}
		}

		File[] list = file.listFiles();
		boolean result = true;
		// Subfolders recurse with the same isDel flag. The first failing file or folder stops the
		// loop and the call returns false, leaving entries already copied in place.
		for (int i = 0; i < list.length; i++) {
			if (list[i].isFile()) {

				result = copyFile(list[i].getAbsolutePath(), newPath
						+ list[i].getName(), isDel);

				if (!result) {
					break;
				}

			} else if (list[i].isDirectory()) {
				result = copyDirectory(list[i].getAbsolutePath(), newPath
						+ list[i].getName(), isDel);

				if (!result) {
					break;
				}
			}
		}

		if (!result) {
			return false;
		}
		return true;
	}

	/**
	 * Writes a caller-supplied stream to path in 16 KB chunks and closes that stream in finally,
	 * so the caller must not reuse it. Read and write errors are rethrown wrapped, while a parent
	 * folder that cannot be created returns false.
	 */
	public static boolean copyFile(InputStream is, String path, boolean isCover)
			throws Exception {
		OutputStream outStream = null;
		InputStream inStream = is;
		File file = new File(path);
		if (file.exists()) {
			if (isCover) {
				new File(path).delete();
			}
		} else {
			if (!file.getParentFile().exists()) {
				if (!file.getParentFile().mkdirs()) {
					return false;
				}
			}
		}
		try {
			// 输出文件
			outStream = new FileOutputStream(file);
			byte[] buffer = new byte[16384];
			int length = 0;

			while ((length = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, length);
			}
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			try {
				if (outStream != null) {
					outStream.close();
				}
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		return true;
	}

	public static boolean downfile(Activity activity, String url, String path)
			throws Exception {
		try {

			File file = new File(path);
			if (file.exists()) {
				new File(path).delete();
			} else {
				if (!file.getParentFile().exists()) {
					if (!file.getParentFile().mkdirs()) {
						return false;
					}
				}
			}

			// Any file already at path was deleted above. Connect and read each time out after 10
			// seconds, and try-with-resources closes both streams before true is returned.
			URL urll = new URL(url);
			URLConnection URLconnection = urll.openConnection();
			URLconnection.setConnectTimeout(10000);
			URLconnection.setReadTimeout(10000);
			try (InputStream inputstream = URLconnection.getInputStream();
					OutputStream outputStream = new FileOutputStream(path)) {
				byte[] buffer = new byte[2048];
				int len = -1;
				while ((len = inputstream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, len);
				}
			}

		} catch (Exception e) {
			throw new Exception(e);
		}

		return true;
	}

	public static void networkError(final Activity context, String error,
			final ErrorInterface ei) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(error);
		builder.setTitle("提示");

		// Both buttons dismiss the dialog and then finish the activity. setCanceledOnTouchOutside
		// below keeps a touch outside the dialog from closing it.
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				context.finish();
			}
		});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				context.finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

}
