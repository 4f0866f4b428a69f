// Stand-in for Firebase Storage's StorageReference, written for this app.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class StorageReference {
    /**
     * Objects live only in this in-memory map for the life of the process; unlike the library,
     * nothing is sent to a storage bucket.
     */
    private static final Map<String, byte[]> objects = new HashMap<>();
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(segment);
        }
        return new StorageReference(sb.toString());
    }

    public UploadTask putFile(Uri uri) {
        try {
            byte[] bytes = Files.readAllBytes(new File(uri.getPath()).toPath());
            synchronized (objects) {
                objects.put(path, bytes);
            }
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    public FileDownloadTask getFile(File destinationFile) {
        byte[] bytes = read();
        if (bytes == null) {
            return new FileDownloadTask(Tasks.<FileDownloadTask.TaskSnapshot>forException(notFound()));
        }
        try (FileOutputStream out = new FileOutputStream(destinationFile)) {
            out.write(bytes);
            return new FileDownloadTask(Tasks.forResult(new FileDownloadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new FileDownloadTask(Tasks.<FileDownloadTask.TaskSnapshot>forException(e));
        }
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes = read();
        if (bytes == null) {
            return Tasks.forException(notFound());
        }
        if (bytes.length > maxDownloadSizeBytes) {
            return Tasks.forException(new IndexOutOfBoundsException("the maximum allowed size was exceeded."));
        }
        return Tasks.forResult(bytes.clone());
    }

    public Task<Void> delete() {
        synchronized (objects) {
            if (objects.remove(path) == null) {
                return Tasks.forException(notFound());
            }
        }
        return Tasks.forResult(null);
    }

    private byte[] read() {
        synchronized (objects) {
            return objects.get(path);
        }
    }

    private Exception notFound() {
        return new Exception("Object does not exist at location.");
    }
}
