// Stand-in for Google Play services (com.google.android.gms.drive.DriveContents), which no reachable
// registry serves: the bytes of a file being made, held until DriveFolder.createFile stores them.
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class DriveContents {
    final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public OutputStream getOutputStream() {
        return data;
    }
}
