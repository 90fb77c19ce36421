// Stand-in for Google Play services (com.google.android.gms.drive.DriveFolder), which no reachable
// registry serves: a Drive folder kept as a local folder; a new file is written there under its
// title.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DriveFolder {
    public interface DriveFileResult extends Result {
    }

    private final File folder;

    public DriveFolder(File folder) {
        this.folder = folder;
    }

    /** Fails while the client is not connected or when the file cannot be written. */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        boolean saved = false;
        if (client.isConnected()) {
            // A file with the same title is overwritten here, while Drive keeps both as separate
            // files with one title.
            try (OutputStream os = new FileOutputStream(new File(folder, changeSet.getTitle()))) {
                contents.data.writeTo(os);
                saved = true;
            } catch (IOException ex) {
                // reported through the failed status
            }
        }
        final Status status = new Status(saved);
        return new PendingResult<DriveFileResult>(new DriveFileResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
