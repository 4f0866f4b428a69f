// Stand-in for Firebase Storage's UploadTask, written for this app.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    UploadTask(Task<TaskSnapshot> done) {
        super(done);
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
