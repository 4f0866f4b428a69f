// Stand-in for Firebase Storage's FileDownloadTask, written for this app.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    FileDownloadTask(Task<TaskSnapshot> done) {
        super(done);
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
