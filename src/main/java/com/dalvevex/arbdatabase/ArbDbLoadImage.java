/*
 * Loads an image picked by content Uri into a Bitmap and shrinks wide images. execute looks up the
 * file path through the MediaStore DATA column and decodes the file. When the image is wider than
 * 600 pixels, execute hands it to getResizedBitmap.
 */
package com.dalvevex.arbdatabase;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

public class ArbDbLoadImage {


	private Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		try {
			
			int width = bm.getWidth();
		    int height = bm.getHeight();
		    
		    Matrix matrix = new Matrix();
		    
		    // resize the bit map
		    matrix.postScale((float)newWidth / (float)width, (float)newHeight / (float)height);
		 
		    // recreate the new Bitmap
		    Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		    
		    return(resizedBitmap);
			
		} catch (Exception e) {
			ArbDbGlobal.addError("0030", e);	
			return null;
		}
	    
	}
	
	public Bitmap execute(Uri selectedImageUri, ArbDbStyleActivity con) {
		
		try {
										
			String selectedImagePath = "";
			
		    String[] filePathColumn = { MediaStore.Images.Media.DATA };
	
		    Cursor cursor = con.getContentResolver().query(selectedImageUri,
		            filePathColumn, null, null, null);
		    
		    if(cursor.moveToFirst()){
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				selectedImagePath = cursor.getString(column_index);
		    }
	
		    cursor.close();
			
			
			// A missing row or an empty path returns null. So does any exception, including a null
			// cursor.
			if(selectedImagePath.equals("")) return null;
			
			Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath);
			// Scale large images down to roughly 500 px wide
			if(bitmap!=null){
				if(bitmap.getWidth()>600){					
					// Integer division gives a whole factor. 1200 × 900 gives 2 and becomes 600 ×
					// 450, while an image 700 wide gives 1 and keeps its size.
					int scale = bitmap.getWidth()/500;
					

					int pxHeight = bitmap.getHeight() / scale;
					int pxWidth = bitmap.getWidth() / scale;
					

					bitmap = getResizedBitmap(bitmap, pxWidth, pxHeight);								
				}
			}
			
			return bitmap;
			
		} catch (Exception e){
			return null;
		}		
		
	}	
}
