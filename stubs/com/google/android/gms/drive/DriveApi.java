// Stand-in for Google Play services (com.google.android.gms.drive.DriveApi), which no reachable
// registry serves: new file contents and the root folder of the Drive, which is the client's local
// folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DriveApi {
    public interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    /** Fails while the client is not connected. */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        final boolean connected = client.isConnected();
        return new PendingResult<DriveContentsResult>(new DriveContentsResult() {
            private final DriveContents contents = connected ? new DriveContents() : null;

            @Override
            public Status getStatus() {
                return new Status(connected);
            }

            @Override
            public DriveContents getDriveContents() {
                return contents;
            }
        });
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(client.getLocalFolder());
    }
}
