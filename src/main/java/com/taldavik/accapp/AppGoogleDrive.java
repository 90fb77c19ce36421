/*
 * Uploads a local backup file to the root folder of the user's Google Drive through the Google
 * Play services Drive API. The constructor stores the file and schedules open() on the UI thread.
 * open() builds the client and connects. A successful connection runs createFile(), which asks for
 * empty Drive contents. driveContentsCreateFile then hands the contents to
 * CreateFileOnGoogleDrive. That method copies the file on a worker thread and creates the Drive
 * file. fileCallback reports the result and calls disconnect(). A failed connection shows a
 * failure message and then either shows a Play services error dialog or starts the resolution
 * flow.
 */
package com.taldavik.accapp;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AppGoogleDrive {
	/**
	 * Passed to startResolutionForResult; the activity later gets this code back with the outcome
	 * of the resolution screen.
	 */
	private static final int REQUEST_CODE_RESOLUTION = 15;
    private GoogleApiClient mGoogleApiClient;
	private File fileBackHold;

	public AppGoogleDrive(File fileBackHold) {
		try {
			this.fileBackHold = fileBackHold;
			// Building and connecting the client is posted to the UI thread, so the constructor
			// can be called from any thread.
			Global.act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					open();
				}
			});
		} catch (Exception ex) {
			Global.addError("674", ex);
		}
	}

	private void open() {
		try {
			Global.addMes("--------AppGoogleDrive: Open--------");
			// The client and its listeners are created only on the first call; later calls reuse
			// them and only call connect(), so listeners are not registered twice.
			if (mGoogleApiClient == null) {
				Global.addMes(Global.act.getString(R.string.api_key_drive));
				mGoogleApiClient = new GoogleApiClient.Builder(Global.act)
						.addApi(Drive.API)
						.addScope(Drive.SCOPE_FILE)
						.build();

                mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnectionSuspended(int i) {
                        Global.addMes("ConnectionSuspended: Drive");
                    }

                    @Override
                    public void onConnected(Bundle bundle) {
                        Global.addMes("Connected: Drive");
                        // The upload chain starts only after a successful connection; a suspended
                        // connection only logs.
                        createFile();
                    }
                });

                mGoogleApiClient.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Global.addMes("ConnectionFailed: Drive");
                        Global.showMes(R.string.mes_backup_operation_failed);
                        connectionFailed(connectionResult);
                    }
                });
			}

			mGoogleApiClient.connect();
		} catch (Exception ex) {
			Global.addError("670", ex);
		}
	}
    /**
     * When the failure has no resolution, the standard Play services error dialog is shown with
     * request code 0. Otherwise the resolution activity is launched with REQUEST_CODE_RESOLUTION.
     */
    public void connectionFailed(ConnectionResult connectionResult) {
        try {
            if (!connectionResult.hasResolution()) {
                GoogleApiAvailability.getInstance().getErrorDialog(Global.act, connectionResult.getErrorCode(), 0).show();
                Global.addMes("connectionFailed:00");
                return;
            }

            connectionResult.startResolutionForResult(Global.act, REQUEST_CODE_RESOLUTION);
            Global.addMes("connectionFailed:01");
        } catch (Exception ex) {
            Global.addError("679", ex);
        }
    }
	private void createFile() {
		try {
			// Requests a new empty contents buffer; the result arrives asynchronously at
			// driveContentsCreateFile.
			Drive.DriveApi.newDriveContents(mGoogleApiClient).setResultCallback(driveContentsCreateFile);
		} catch (Exception ex) {
			Global.addError("671", ex);
		}
	}

	final private ResultCallback<DriveApi.DriveContentsResult> driveContentsCreateFile = new ResultCallback<DriveApi.DriveContentsResult>() {
		@Override
		public void onResult(DriveApi.DriveContentsResult result) {
			try {
				// On a failed status nothing more is done and no message is shown.
				if (result.getStatus().isSuccess()) {
					CreateFileOnGoogleDrive(result);
				}
			} catch (Exception ex) {
				Global.addError("672", ex);
			}
		}
	};

	private void CreateFileOnGoogleDrive(DriveApi.DriveContentsResult result) {
		final DriveContents driveContents = result.getDriveContents();
		Thread writeThread = new Thread() {
			@Override
			public void run() {
				try {
					// Name is built as auto_ + database + _ + backup time; for database acc and
					// time T the Drive title becomes auto_acc_T.gbak.
					String nameFile = "auto_" + Global.con().connection.database + "_" + Global.getTimeBackup();
					writeFile(driveContents, nameFile); // Perform I/O off the UI thread.
					MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
							.setTitle(nameFile + ".gbak")
							.setMimeType("bak/plain")
							.setStarred(true)
							.build();

					// create a file in root folder
					Drive.DriveApi.getRootFolder(mGoogleApiClient)
							.createFile(mGoogleApiClient, metadataChangeSet, driveContents)
							.setResultCallback(fileCallback);
				} catch (Exception ex) {
					// writeFile rethrows its errors as RuntimeException, so a failed copy lands
					// here: it shows the failure message and disconnects without creating the
					// file.
					Global.addError("673", ex);
					Global.showMes(R.string.mes_backup_operation_failed);
					disconnect();
				}
			}
		};
		writeThread.start();
	}

	/**
	 * Copies the backup in 4096-byte chunks until read returns -1. A null or non-existent file
	 * returns without writing anything. Only the Drive output stream is closed in the finally
	 * block.
	 */
	private void writeFile(DriveContents driveContents, String nameFile) {
		try {
			if (fileBackHold == null) {
				return;
			}
			if (fileBackHold.exists()) {
				InputStream is = new FileInputStream(fileBackHold);
				OutputStream os = driveContents.getOutputStream();

				try {
					final byte[] buffer = new byte[4096];
					int read;

					while ((read = is.read(buffer)) >= 0) {
						os.write(buffer, 0, read);
					}
				} finally {
					os.close();
				}
			}
		} catch (Exception ex) {
			Global.addError("675", ex);
			// Rethrown so the worker thread in CreateFileOnGoogleDrive stops before creating the
			// Drive file.
			throw new RuntimeException(ex);
		}
	}

	final private ResultCallback<DriveFolder.DriveFileResult> fileCallback = new
			ResultCallback<DriveFolder.DriveFileResult>() {
				@Override
				public void onResult(DriveFolder.DriveFileResult result) {
					// Both outcomes show a message and then disconnect, ending the session.
					if (result.getStatus().isSuccess()) {
						Global.showMes(R.string.mes_take_backup_successfully_server);
					} else {
						Global.showMes(R.string.mes_backup_operation_failed);
					}
					disconnect();
				}
			};

	private void disconnect() {
		Global.addMes("--------AppGoogleDrive: Close--------");
		// Posted to the UI thread because this method is also called from the writer thread.
		Global.act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mGoogleApiClient.disconnect();
				} catch (Exception ex) {
					Global.addError("673", ex);
				}
			}
		});
	}
}
