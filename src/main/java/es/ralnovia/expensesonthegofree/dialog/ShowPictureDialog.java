/*
 * Displays an image file, lets the user turn it with the rotate buttons, and on Save writes it
 * back over the same file. The constructor keeps the file path and callback, and onCreate decodes
 * the file into mPic and wires the buttons. Each rotation replaces mPic with a turned copy and
 * sets mHasChange. Save checks that flag before re-encoding mPic as JPEG to the path and reporting
 * true, or false if writing fails. Save without a rotation closes the dialog without calling the
 * listener, and Back reports false without writing.
 */
package es.ralnovia.expensesonthegofree.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import es.ralnovia.expensesonthegofree.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShowPictureDialog extends Dialog {
	
	//INTERFACE
	public interface ReadyListener {
        public void ready(boolean hasChange);
    }
	
	//MEMBERS
	private String mData;
	/**
	 * Holds the decoded bitmap. It is null when the file can't be decoded, and rotation is then
	 * hidden.
	 */
	private Bitmap mPic;
	private Button mButtonSave;
	private ImageButton mButtonRotateLeft, mButtonRotateRight;
	private ImageView mImageView;
	private ReadyListener mReadyListener;
	/**
	 * Set by the first rotation and never cleared, so turning left and then right still counts as
	 * a change and rewrites the file.
	 */
	private boolean mHasChange = false;
	
	//METHODS
	public ShowPictureDialog(Context context, String data, ReadyListener readyListener) {
		super(context);
		mData = data;
		mReadyListener = readyListener;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_showpicture);
        
        //Buttons
        mButtonSave = (Button) findViewById(R.id.buttonSaveShowImageDialog);
        mButtonSave.setOnClickListener(new SaveButtonListener());                
        mButtonRotateLeft = (ImageButton) findViewById(R.id.imageButtonRotateLeftDialog);
        mButtonRotateRight = (ImageButton) findViewById(R.id.imageButtonRotateRightDialog);
        mButtonRotateLeft.setOnClickListener(new RotateImageListener());
        mButtonRotateRight.setOnClickListener(new RotateImageListener());
        
        //ImageView
        mImageView = (ImageView) findViewById(R.id.imageViewShowPictureDialog);
        
    	//Load Image and set it to ImageView
		mPic = BitmapFactory.decodeFile(mData);
		mImageView.setImageBitmap(null);
		mImageView.setImageBitmap(mPic);
		// Without a listener, or without a picture to turn, the rotate buttons are hidden, so
		// mHasChange stays false and Save only closes the dialog.
		if (mReadyListener==null || mPic==null) {
			mButtonRotateLeft.setVisibility(View.GONE);
			mButtonRotateRight.setVisibility(View.GONE);
			
		}

    }
	
	@Override
	public void onBackPressed () {		
		// Rotations exist only in memory until Save, so backing out leaves the file as it was and
		// reports false.
		if (mReadyListener!=null) mReadyListener.ready(false);
		ShowPictureDialog.this.dismiss();
	}
	
	//LISTENERS
	private class RotateImageListener implements Button.OnClickListener {
		public void onClick(View v) {
        	// The angle comes from the pressed button's tag, so each rotate button must carry text
        	// that Float.parseFloat accepts; e.g. a tag of "-90" gives -90f.
        	String data = v.getTag().toString();
        	float temp = Float.parseFloat(data);        	
        	rotateImage(temp);
		}    	
	}
	
    private class SaveButtonListener implements Button.OnClickListener {
        public void onClick(View v){
        	
        	if (mHasChange) {
        		try {
    		    	FileOutputStream fos;
					fos = new FileOutputStream(mData);    		    	
    		    	// Quality 100 is the highest JPEG setting. The file at mData is overwritten in
    		    	// place.
    		    	mPic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
    		    	fos.close();    		    	
    		    	mReadyListener.ready(true);
    		    	
    			} catch (FileNotFoundException e) {					
    				mReadyListener.ready(false);
    			} catch (IOException e) {				
    				mReadyListener.ready(false);
    			}  
        	}
        	
        	ShowPictureDialog.this.dismiss();
        }
    }
    
    public void rotateImage(float angle) {
    	if (!mHasChange) mHasChange = true;    	
        Matrix mtx = new Matrix();    	 
        mtx.postRotate(angle); 
        // The copy must be made before mPic is recycled, because createBitmap reads its pixels.
        // Passing true filters the result, which smooths angles that aren't multiples of 90. A 90
        // degree turn swaps width and height, e.g. 640x480 becomes 480x640.
        Bitmap bmp = Bitmap.createBitmap(mPic, 0, 0, mPic.getWidth(), mPic.getHeight(), mtx, true);
        // Frees the old pixels at once, so repeated rotations don't keep earlier full-size copies
        // alive.
        mPic.recycle();
        mPic = bmp;        
        mImageView.setImageBitmap(null);
        mImageView.setImageBitmap(mPic);
    }
}
