/*
 * Keeps blobs as files in a blobs directory under the app's files directory, each named by the
 * hash of its contents. A put first streams the data into a temporary file in the cache directory,
 * then renames that file to its hash once the hash is known. Readers turn a name into a path with
 * getBlobFile, and clearAll wipes both directories.
 */
package com.bratano.app.data;

import android.content.Context;
import android.util.Log;

import com.bratano.util.DigestUtils;
import com.bratano.app.agreements.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class BlobStore {

    private final File blobDir;
    private final File cacheDir;

    public BlobStore(Context context) {
        this.blobDir = new File(context.getFilesDir(), "blobs/");
        // mkdir creates only this one level, which is enough because getFilesDir already exists; a
        // failure is only logged, never thrown.
        blobDir.mkdir();
        if (!blobDir.isDirectory()) {
            Log.w("Nextbit.BlobStore", "unable to create directory " + blobDir);
        }
        this.cacheDir = context.getCacheDir();
    }

    public File getBlobFile(String fileSha) {
        return new File(blobDir, fileSha);
    }

    public String putBlobFromStream(InputStream inputStream) throws IOException {
        // The random name keeps concurrent puts from sharing a temp file, and writing outside
        // blobDir means no blob name appears until the hash is known.
        File tempFile = File.createTempFile(UUID.randomUUID().toString(), null, cacheDir);
        try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
            // copies the stream into the temp file and returns its hash, which names the blob
            String fileSha = DigestUtils.hashStream(inputStream, fileOutputStream);
            tempFile.renameTo(new File(blobDir, fileSha));
            return fileSha;
        }
    }

    public String putBlobFromBytes(byte[] bytes) throws IOException {
        try (InputStream inputStream = new ByteArrayInputStream(bytes)) {
            return putBlobFromStream(inputStream);
        }
    }

    public void deleteBlob(String fileSha) {
        File blobFile = new File(blobDir, fileSha);
        if (!blobFile.delete()) {
            Log.e("Nextbit.BlobStore", "Failed to delete file with sha: " + fileSha);
        }
    }

    public void clearAll() {
        FileUtils.deleteRecursive(blobDir);
        FileUtils.deleteRecursive(cacheDir);
        // Both directories are recreated after deletion because putBlobFromStream creates its temp
        // file in cacheDir and renames it into blobDir.
        blobDir.mkdir();
        cacheDir.mkdir();
    }
}
