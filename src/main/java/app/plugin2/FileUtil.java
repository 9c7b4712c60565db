/*
 * Provides file and directory helpers: static ones that delete directory contents, count entries,
 * test for a regular file, build a filename regex, and read or write UTF-8 strings through GZIP,
 * and instance ones that copy, delete, clear and move trees. The instance operations share the
 * cancelled flag, which setCancelled can raise while they run so that their loops stop at the next
 * child or buffer. No method here resets the flag, so an instance stays cancelled until
 * setCancelled(false) is called.
 */
package app.plugin2;

import android.text.TextUtils;

import com.torbedor.utils.FILE;
import com.torbedor.utils.LOG;
import com.torbedor.utils.STR;
import com.torbedor.utils.Zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 文件操作工具类：复制、删除、移动目录和文件，读写GZIP字符串文件
 */
public final class FileUtil
{
	public static String tempDir = "";
	/**
	 * Shared stop flag read by copyRecursive, copyFile, deleteDirectory, deleteTree and
	 * clearDirectory, and changed from outside through setCancelled.
	 */
	public boolean cancelled = false;

	/** 删除指定目录下的文件. */
	public static void deleteContents(File dir) throws java.io.IOException
	{
		// The filter works by side effect: for each entry it first recurses into subdirectories so
		// they are empty, then deletes the entry. The listing result is discarded, and dir itself
		// is kept.
		FileFilter filter = new FileFilter()
		{
			public boolean accept(File file)
			{
				try
				{
					if (file.isDirectory())
					{
						// The recursive call declares IOException, hence the catch; results of
						// File.delete are not checked, so entries that cannot be removed stay
						// without any report.
						deleteContents(file);
					}
					file.delete();
				} catch (IOException e)
				{
				}
				return true;
			}
		};
		dir.listFiles(filter);
	}

	/**
	 * 计算路径下的文件个数
	 * 
	 * @param base
	 * @return
	 */
	public static final int countFiles(File base)
	{
		// Counts only direct children, with each subdirectory counted once and not entered; a
		// plain file or missing path gives 0.
		if (base.isDirectory())
		{
			File[] list = base.listFiles();
			return list.length;
		} else
		{
			return 0;
		}
	}

	public static boolean isRegularFile(String path)
	{
		if (TextUtils.isEmpty(path))
		{
			return false;
		}
		File file = new File(path);
		// True only for an existing path that is not a directory; an empty or null path returns
		// false before the file system is touched.
		if (!file.isDirectory() && file.exists())
		{
			return true;
		} else
		{
			return false;
		}
	}

	/** 根据keyword以及正确的扩展名组合生成目录过滤的正则表达式 */
	public static String buildFileRegex(String keyword, String[] extensions)
	{
		// Example: keyword "abc" with extensions {"txt","epub"} gives ".*abc.*([.]txt$|[.]epub$)";
		// a null or empty keyword gives the prefix ".*", and an empty array adds no group, so
		// every name matches. Keyword and extensions are inserted as they are, so regex
		// metacharacters in them keep their regex meaning.
		String regex = "";
		if (null == keyword || "".equals(keyword))
		{
			regex += ".*";
		} else
		{
			regex += ".*" + keyword + ".*";
		}
		if (extensions.length > 0)
		{
			regex += "(";
		}
		for (int i = 0; i < extensions.length; i++)
		{
			// A "|" separates the alternatives from the second extension on.
			if (i > 0)
			{
				regex += "|";
			}
			regex += "[.]" + extensions[i] + "$";
		}
		if (extensions.length > 0)
		{
			regex += ")";
		}
		return regex;
	}

	/** 读取GZIP格式文件中的字符串，返回解压缩后的字符串 */
	public static String readGzipString(String path)
	{
		String result = "";
		File file = new File(path);
		BufferedInputStream inputStream = null;
		ByteArrayOutputStream outputStream = null;
		try
		{
			// The whole file is read into memory in 4096-byte chunks first, because unGZip takes
			// one complete byte array.
			if (file.exists())
			{
				byte[] data = new byte[4096];
				inputStream = new BufferedInputStream(new FileInputStream(file));
				outputStream = new ByteArrayOutputStream();
				int len = 0;
				while ((len = inputStream.read(data, 0, data.length)) > 0)
				{
					outputStream.write(data, 0, len);
				}
				// An empty file gives "" without calling unGZip; a missing file also gives "".
				if (outputStream.size() > 0)
				{
					data = Zip.unGZip(outputStream.toByteArray());
					result = new String(data, "UTF-8");
				}
			}
		} catch (Exception e)
		{
			// Any exception while reading or decoding deletes the file, and "" is returned.
			LOG.e(e);
			if (file.exists())
			{
				file.delete();
			}
		} finally
		{
			// Both streams are closed here whichever path was taken.
			FILE.close(inputStream);
			FILE.close(outputStream);
		}
		return result;
	}

	/** 输入字符串 压缩成GZIP文件，存储到SD卡 */
	public static void writeGzipString(String filePath, String data)
	{
		// Empty data or path, as judged by STR.isEmpty, returns without writing anything.
		if (STR.isEmpty(data) || STR.isEmpty(filePath))
		{
			return;
		}
		File file = new File(filePath);
		BufferedOutputStream outputStream = null;
		try
		{
			file.mkdirs();
			byte[] bData = Zip.gZip(data.getBytes("UTF-8"));
			if (file.exists())
			{
				// An existing file is removed first so createNewFile can succeed; if createNewFile
				// still returns false, nothing is written and nothing is logged.
				file.delete();
			}
			if (!file.createNewFile())
			{
				return;
			} else
			{
				outputStream = new BufferedOutputStream(new FileOutputStream(file));
				outputStream.write(bData);
			}
		} catch (Exception e)
		{
			// On failure the partly written file is deleted so later reads do not meet truncated
			// data.
			LOG.e(e);
			if (file.exists())
			{
				file.delete();
			}
		} finally
		{
			FILE.close(outputStream);
		}
	}

	/** 递归复制指定目录. */
	public boolean copyRecursive(File src, File dest)
	{
		// A directory is mirrored by creating dest, including missing parents, and recursing per
		// child; a plain file goes to copyFile. The first failing child returns false, leaving
		// what was already copied in place.
		if (src.isDirectory())
		{
			File destDir = new File(dest.getPath() + "/");
			boolean created = true;
			if (!destDir.exists())
			{
				created = destDir.mkdirs();
			}
			if (!created)
			{
				return false;
			}
			File[] files = src.listFiles();
			for (File file : files)
			{
				// Cancellation breaks the loop and the directory branch then returns true;
				// isCancelled tells a stopped copy from a complete one.
				if (!cancelled)
				{
					File childDest = new File(dest.getPath() + "/" + file.getName());
					if (!copyRecursive(file, childDest))
					{
						return false;
					}
				} else
				{
					break;
				}
			}
		} else
		{
			return copyFile(src, dest);
		}
		return true;
	}

	/**
	 * 复制文件.
	 * <br>
	 * @param src
	 * @param dest
	 * @return true to succeed.
	 */
	public boolean copyFile(File src, File dest)
	{
		// done becomes true only when read reports end of stream; cancellation or an IOException
		// returns false, with dest possibly partly written.
		boolean done = false;
		ByteBuffer byteBuffer = ByteBuffer.allocate(4096);
		try
		{
			FileInputStream fis = new FileInputStream(src.getPath());
			FileOutputStream fos = new FileOutputStream(dest.getPath());
			FileChannel chin = fis.getChannel();
			FileChannel chout = fos.getChannel();
			while (true)
			{
				// read gives -1 at end of file. Otherwise flip turns the buffer from filling to
				// draining, write sends the bytes read, and clear readies it for the next read.
				if (-1 == chin.read(byteBuffer))
				{
					done = true;
					break;
				} else
				{
					if (cancelled)
					{
						break;
					} else
					{
						((Buffer)byteBuffer).flip();
						chout.write(byteBuffer);
						((Buffer)byteBuffer).clear();
					}
				}
			}
			chin.close();
			chout.close();
			fis.close();
			fos.close();
		} catch (IOException e)
		{
		}
		return done;
	}

	/** 递归删除指定的目录, 返回true if succeed */
	public boolean deleteDirectory(File src)
	{
		// A missing path counts as already deleted.
		if (!src.exists())
		{
			return true;
		}

		boolean done = true;
		if (src.isDirectory())
		{
			File[] files = src.listFiles();
			for (File file : files)
			{
				if (!cancelled)
				{
					// Subdirectories are emptied and removed by deleteTree(file, true); plain
					// files are removed by the delete below, whose result is not checked. The
					// first failing subdirectory stops the loop and makes the result false.
					if (file.isDirectory())
					{
						if (!deleteTree(file, true))
						{
							done = false;
							break;
						}
					}
					file.delete();
				} else
				{
					break;
				}
			}
		}

		// The root is deleted last, after its children; if it is not empty, for example after
		// cancellation, its delete fails and the result is false.
		if (src.exists())
		{
			if (!src.delete())
			{
				done = false;
			}
		}

		return done;
	}

	/**
	 * 删除目录及其中的文件.
	 * src 文件路径
	 * includeSource 为true时同时删除src目录本身；src是文件时总是删除。
	 * <br>
	 * @param src
	 * @param includeSource 是否删除src目录本身
	 * @return 返回true 如果执行成功
	 */
	public boolean deleteTree(File src, boolean includeSource)
	{
		if (!src.exists())
		{
			return true;
		}

		boolean done = true;
		if (src.isDirectory())
		{
			File[] files = src.listFiles();
			for (File file : files)
			{
				if (!cancelled)
				{
					if (file.isDirectory())
					{
						// Unlike deleteDirectory, a failing subdirectory returns false at once and
						// the root is left in place.
						if (!deleteTree(file, true))
						{
							return false;
						}
					}
					file.delete();
				} else
				{
					break;
				}
			}
		}

		// A plain file is always deleted; a directory only when includeSource is true. Example:
		// deleteTree(dir, false) on a dir holding a.txt deletes a.txt, keeps dir and returns true.
		if ((src.isFile() || includeSource) && !src.delete())
		{
			done = false;
		}

		return done;
	}

	/** 清空指定目录里面的内容. */
	public void clearDirectory(String dirPath, boolean includeSource)
	{
		// Same walk as deleteTree, but no result is reported: every delete result is ignored and
		// cancellation just stops early.
		File fi = new File(dirPath);
		if (!fi.exists())
		{
			return;
		}
		if (fi.isDirectory())
		{
			File[] files = fi.listFiles();
			for (File file : files)
			{
				if (cancelled)
				{
					break;
				}
				if (file.isDirectory())
				{
					// Nested directories are cleared with includeSource true so the delete that
					// follows finds them already handled.
					clearDirectory(file.getAbsolutePath(), true);
				}
				file.delete();
			}
		}
		if (includeSource)
		{
			fi.delete();
		}
	}

	/** 复制过程是否被取消了 */
	public boolean isCancelled()
	{
		return cancelled;
	}

	/** 重命名源文件，成功后删除源路径；重命名失败返回false.*/
	public boolean moveFile(File src, File dest)
	{
		// After a successful rename, deleteTree on src usually finds no path and returns at its
		// existence check.
		if (src.renameTo(dest))
		{
			deleteTree(src, true);
			return true;
		} else
		{
			return false;
		}
	}

	/** called to interrupt current copy or delete operation. */
	public void setCancelled(boolean b)
	{
		// true stops running loops at their next check; false lets the instance be reused.
		cancelled = b;
	}

}
