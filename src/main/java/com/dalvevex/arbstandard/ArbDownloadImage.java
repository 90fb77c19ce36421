/*
 * Downloads images by guid from a base URL into a caller-owned array of TBitmapField slots, shows
 * them in ImageViews and can cache them on external storage. excute must run first: it stores the
 * activity and base URL and, when saving is on, builds the subdirectory pathSD that every file
 * method appends to the storage root. getURLImage shows a ready slot; otherwise it sets a
 * placeholder and, when online, starts downloadImage. That fetches through setURLImage on a
 * background thread, then on the UI thread saves the bitmap and notifies the adapter so the row is
 * bound again and finds the filled slot. CountDownload, shared by all downloads, limits how many
 * run at once.
 */
package com.dalvevex.arbstandard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.net.URL;

public class ArbDownloadImage {

	public String pathSD = "";
	public boolean isSaveImage = true;

	private String imageURL = "";
	private Activity act;

	/**
	 * setURLImage checks this before incrementing CountDownload, so with the default 5 a sixth
	 * download still starts and only the seventh is refused.
	 */
	public int maxDownload = 5;
	private int CountDownload;
	public void excute(Activity act, String url, String NameSpace, String templateID) {
		try {
			this.act = act;
			this.imageURL = url;
			if (isSaveImage) {
				// Example: NameSpace "shop" and templateID "t1" give "//shop//t1//", which is
				// appended straight to the external storage root path.
				pathSD = "//" + NameSpace + "//" + templateID + "//";
				ArbDirctory.createDir(pathSD);
			}
			ArbGlobal.addMes("ArbDownloadImage:" + pathSD);
		} catch (Exception e) {
			ArbGlobal.addError("ArbStandard 008" , e);
		}
	}

	/**
	 * 0 selects the hourglass drawable, 1 the cart drawable, and any other value is used directly
	 * as a drawable resource id.
	 */
	public int defaultIco = 0;

	
	
	/**
	 * One cache slot: Enable becomes true only after a download has decoded, and Retry records
	 * that a download was already started for a slot still pending.
	 */
	public class TBitmapField{
		public boolean Enable = false;
		public String Guid = "";
		public Bitmap Bmp = null;
		public boolean Retry = false ;
	}

	/**
	 * Passed as the type argument to ArbImage.saveBitmap, while the load and delete methods take
	 * the file name exactly as the caller gives it.
	 */
	private final String typeFile = "";
	public String typeFileWeb = ".jpg";

	private String getURLString(final String Guid) {
		// No separator is added, so a base "B/" and guid "abc" give "B/abc.jpg"; imageURL must
		// already end with its own separator.
		return this.imageURL + Guid + typeFileWeb;
	}

	public void getURLImage(final TBitmapField[] bitmapField, final ImageView iv, final String guid, final BaseAdapter adapter) {
		// The first slot whose Guid matches decides: enabled means show the bitmap and return,
		// pending with Retry means placeholder and return, pending without Retry marks it and
		// falls through to a new download.
		for (int i = 0; ; i++) {
			try {
				if (i >= bitmapField.length)
					break;
				if (bitmapField[i] != null)
					if (bitmapField[i].Guid.equals(guid))
						if (bitmapField[i].Enable) {
							if (bitmapField[i].Bmp != null)
								if (!bitmapField[i].Bmp.isRecycled())
									iv.setImageBitmap(bitmapField[i].Bmp);
							return;
						} else {
							if (bitmapField[i].Retry) {
								if (defaultIco == 0)	iv.setImageResource(R.drawable.arb_hourglass);
								else if (defaultIco == 1)	iv.setImageResource(R.drawable.arb_cart);
								else iv.setImageResource(defaultIco);
								return;
							}
							bitmapField[i].Retry = true;
						}
			} catch (Exception e) {
				ArbGlobal.addError("ArbStandard 008" , e);
				break;
			}
		}
		try {
			// The placeholder is set before the connectivity check, so it stays visible while the
			// download runs or when offline.
			if (defaultIco == 0)	iv.setImageResource(R.drawable.arb_hourglass);
			else if (defaultIco == 1)	iv.setImageResource(R.drawable.arb_cart);
			else iv.setImageResource(defaultIco);
			if (ArbInternet.isInternet(act)) {
				downloadImage(bitmapField, iv, guid, adapter);
			}

		} catch (Exception e) {
			ArbGlobal.addError("ArbStandard 008" , e);
		}

	}

	public boolean loadImageOffline(final ImageView iv, final String filename) {
		if (!this.isSaveImage)
			return false;
		try {
			File root = Environment.getExternalStorageDirectory();
			if (root.canRead()) {
				String filepath = root.getAbsolutePath() + pathSD + filename;
				File imgcard = new File(filepath);
				if (imgcard.exists()) {
					// Files under 1000 bytes count as missing: a 600-byte file returns false and
					// leaves the view unchanged.
					if (imgcard.length() < 1000){
						return false;
					}
					Bitmap bitmapCard = BitmapFactory.decodeFile(filepath);
					iv.setImageBitmap(bitmapCard);
					return true;
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("ArbStandard 008" , e);
		}
		return false;
	}

	/**
	 * Unlike the ImageView overload, there is no size check here; any existing file is decoded and
	 * returned, otherwise null.
	 */
	public Bitmap loadImageOffline(final String filename) {
		if (!this.isSaveImage)
			return null;
		try {
			File root = Environment.getExternalStorageDirectory();
			if (root.canRead()) {
				String filepath = root.getAbsolutePath() + pathSD + filename;
				File imgcard = new File(filepath);
				if (imgcard.exists()) {
					Bitmap bitmapCard = BitmapFactory.decodeFile(filepath);
					return bitmapCard;
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("ArbStandard 008" , e);
		}
		return null;
	}
	
	public void deleteImage(final String filename) {
		try {
			File root = Environment.getExternalStorageDirectory();
			if (root.canRead()){
				final String filepath = root.getAbsolutePath() + pathSD + filename;
				final	File tempFile = new File(filepath);
				if (tempFile.exists()){
					// Deletion is posted to the UI thread through act, so excute must have set the
					// activity; a null act throws into the outer catch.
					act.runOnUiThread(new Runnable() {
						public void run() {
							try{
								ArbGlobal.addMes("deleteImage:"+filepath);
								tempFile.delete();
								
							} catch (Exception e)
							{
								ArbGlobal.addError("ArbStandard 008" , e);
							}
						}
					});	
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("ArbStandard 008" , e);
		}
	}	
	
	private void saveImage(final TBitmapField[] bitmapFields, final int position, final String guid) {
		// Position -1 comes from a refused or failed download, and no file is written for it.
		if (position < 0 || !isSaveImage)
			return;
		try {
			ArbImage.saveBitmap(bitmapFields[position].Bmp, pathSD + guid, typeFile);
		} catch (Exception e) {
			ArbGlobal.addError("ArbStandard 008" , e);
		}
	}

	private void downloadImage(final TBitmapField[] bitmapField, final ImageView iv, final String guid, final BaseAdapter adapter) {
		new Thread() {
			public void run() {
				try {
					// The network fetch blocks this background thread; only the resulting slot
					// index is handed to the UI thread.
					final int position = setURLImage(bitmapField, guid);
					act.runOnUiThread(new Runnable() {
						public void run() {
							try{
								saveImage(bitmapField, position, guid);
								// Rebinding makes getURLImage run again for the row, and this time
								// it finds the slot enabled.
								if (adapter != null) adapter.notifyDataSetChanged();
							}catch (Exception e) {ArbGlobal.addError("ArbStandard 008" , e);}
						}
					});

				} catch (Exception e) {
					ArbGlobal.addError("ArbStandard 008" , e);
				}
			}
		}.start();
	}

	/**
	 * A null slot returns quietly, and an out-of-range position is caught and logged.
	 */
	public void freeBitmapField(TBitmapField[] bitmapField, int position)
	{
		try{
			if (bitmapField[position] == null) return;
			ArbImage.freeBitmap(bitmapField[position].Bmp);
			bitmapField[position] = null;
		} catch (Exception e) {ArbGlobal.addError("ArbStandard 008" , e);}
	}
	

	private int setURLImage(final TBitmapField[] bitmapField, final String guid)
	{
		try{
			
			if (CountDownload > maxDownload) return -1;
			
			CountDownload++;
			final String newUrl = getURLString(guid);
			URL tempURL = new URL(newUrl);
			// slot holding this guid, else the first empty slot, else slot 0
			int position = 0;
			for (int i = 0; i < bitmapField.length; i++) {
				if (bitmapField[i] == null || bitmapField[i].Guid.equals(guid)) {
					position = i;
					break;
				}
			}
			
			// The slot after the chosen one is cleared, wrapping to 0 at the end, so the next new
			// guid finds an empty slot; with length 3 and position 2, slot 0 is cleared.
			if (position+1 < bitmapField.length)
				bitmapField[position+1] = null;
			else{
				bitmapField[0] = null;
			}
			freeBitmapField(bitmapField, position);
			bitmapField[position] = new TBitmapField();
			bitmapField[position].Guid = guid;
			// Enable is set only after the blocking decode, so until then the slot reads as
			// pending in getURLImage.
			bitmapField[position].Bmp = BitmapFactory.decodeStream(tempURL.openConnection().getInputStream());
			bitmapField[position].Enable = true;
			CountDownload--;
			return position;
		} catch (Exception e) {
			// The counter is decremented on both the success path and the failure path, so a
			// failed fetch does not hold a place in the limit.
			CountDownload--;
			ArbGlobal.addError("ArbStandard 008" , e);
		}
		return -1;
	}

	/**
	 * Uses the same URL form as the slot download, but touches no slot or counter and blocks the
	 * calling thread on the network.
	 */
	public Bitmap setURLBitmap(final String guid)
	{
		try{
			final String newUrl = getURLString(guid);
			URL tempURL = new URL(newUrl);
			return BitmapFactory.decodeStream(tempURL.openConnection().getInputStream()); 
		} catch (Exception e) {
			ArbGlobal.addError("ArbStandard 008" , e);
		}
		return null;
	}


}
