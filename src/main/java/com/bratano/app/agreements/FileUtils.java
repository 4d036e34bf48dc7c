/*
 * Removes a file tree depth first, deleting children before their parent.
 */
package com.bratano.app.agreements;

import java.io.File;

public class FileUtils {

	/**
	 * Deletes a file, or a directory with everything below it. A missing file counts as deleted.
	 * Returns false when something could not be deleted.
	 */
	public static boolean deleteRecursive(File file) {
		if (!file.exists()) {
			return true;
		}
		boolean deleted = true;
		File[] children = file.isDirectory() ? file.listFiles() : null;
		if (children != null) {
			for (File child : children) {
				deleted &= deleteRecursive(child);
			}
		}
		// delete runs before the &&, so the parent is still tried after a child failed.
		return file.delete() && deleted;
	}
}
