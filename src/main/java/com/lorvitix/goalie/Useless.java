/*
 * Runs the game's only activity: a RelativeLayout that stacks an optional camera preview at the
 * bottom, a translucent GL surface above it, and a splash image with a progress bar and status
 * text on top. Native code from the "useless" library talks back by setting the public fields
 * cbValue, cbValueVal and cbStr. A Handler loop polls those fields every 50 ms on the UI thread
 * and turns them into camera, sound, splash and interstitial actions. Photos from the Camera API
 * are combined with the GL frame and a logo and written as JPEG to the public Pictures folder.
 * onResume starts the poll loop and the sound pool, and onPause stops both, releases the camera
 * and finishes the activity.
 */
package com.lorvitix.goalie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Useless extends Activity {
	
	private Chartboost cb;
	
	public DemoGLSurfaceView mGLView;
	Boolean imageSaved = false;
	
	static final int NUM_SOUNDS = 10;
	RelativeLayout layout;
	Bitmap bgImage;

    ImageView imageView = null;
	
	/**
	 * Callbacks for the Chartboost SDK. Display of an interstitial is gated by native game state,
	 * and dismiss, close and click each call nativeFinishedAd so the native side learns the ad is
	 * over. Every request for an interstitial or more-apps screen is allowed.
	 */
	private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {
		
        @Override
        public boolean shouldDisplayInterstitial(String location) {
        	// Asked each time an interstitial is about to show, so the native side can block ads
        	// at the wrong moment in play.
        	return nativeCheckDisplayAdOk();
        }

        @Override
        public boolean shouldRequestInterstitial(String location) {
        	return true;
        }

		@Override
		public void didCacheInterstitial(String location) {
			
		}


		@Override
		public void didFailToLoadInterstitial(String location,CBError.CBImpressionError error) {
			
		}

        @Override
        public void didDismissInterstitial(String location) {
        	// Re-caching on dismiss keeps an interstitial ready for the next show request (code
        	// 21); close and click only notify native code.
        	cb.cacheInterstitial();
        	nativeFinishedAd();
        }

		
		@Override
		public void didCloseInterstitial(String location) {
			nativeFinishedAd();

		}


		@Override
		public void didClickInterstitial(String location) {
			nativeFinishedAd();
		}


		@Override
		public void didShowInterstitial(String location) {
			
		}

		@Override
        public boolean shouldDisplayLoadingViewForMoreApps() {
                return true;
        }

        @Override
        public boolean shouldRequestMoreApps() {
                return true;
        }

        @Override
        public boolean shouldDisplayMoreApps() {
                return true;
        }
        
        
		@Override
		public void didFailToLoadMoreApps(CBError.CBImpressionError error) {
			
		}

		@Override
		public void didCacheMoreApps() {
			
		}

		@Override
		public void didDismissMoreApps() {
			
		}

		@Override
		public void didCloseMoreApps() {
			
		}

		@Override
		public void didClickMoreApps() {
			
		}

		@Override
		public void didShowMoreApps() { 
			
		}

        @Override
        public boolean shouldRequestInterstitialsInFirstSession() {
                return true;
        }

		@Override
		public void didFailToRecordClick(String location, CBError.CBClickError error) {	
		}

		@Override
		public boolean shouldPauseClickForConfirmation(
				Chartboost.CBAgeGateConfirmation howToProceed) {
			// Returning false lets a click go ahead without pausing for the age-gate confirmation.
			return false;
		}

    };
    
	/**
	 * Both are implemented in the native library loaded by the static block at the end of the
	 * class.
	 */
	private native static boolean nativeCheckDisplayAdOk();
	private native static void nativeFinishedAd();

	/**
	 * Created while the activity is constructed on the main thread, so every posted tick of run
	 * executes on the UI thread and may touch views directly.
	 */
	Handler checkLoop = new Handler();
    /**
     * Poll loop between native code and the UI. Each tick saves a pending photo, copies cbStr to
     * the status line, schedules itself again, then runs the command in cbValue and clears it.
     * cbValue is a single slot, so a code written before the previous one was dispatched replaces
     * it, and at most one command runs per tick.
     */
    Runnable run = new Runnable() {
       	@Override
   	 	public void run() {
       		
   	     // Both bitmaps are needed: photo comes from the camera callback and glImage from the GL
   	     // view, and they may arrive in either order.
   	     if (photo != null && glImage != null) { // if we've got a photo to process...
   	    	 savePhoto();
   	     }
       		
       	 // Only strings longer than 4 characters are shown; for example "Loading..." (10
       	 // characters) is shown and then cbStr is emptied so the same text is not set again every
       	 // tick. After removeSplash, status is null and cbStr is left as it is.
       	 if (cbStr.length() > 4 && status != null) {
       		status.setText(cbStr);
       		cbStr = "";
       	 }
       	
         // Rescheduled on every tick, so the loop runs until onPause removes the callback.
         checkLoop.postDelayed(this, 50);
        
         if (cbValue > 0) {
        	 // Codes not listed here are ignored but still cleared below.
        	 switch(cbValue) {
        	 case 3:
        		 rotateAd(0);
        		 break;
        	 case 4:
        		 rotateAd(1);
        		 break;
        	 case 7:
        		 stopCamera();
        		 break;
        	 case 6: 
        		 startCamera(false);
        		 break;
        	 case 8:
        		 takePhoto();
        		 break;
        	 case 9:
        		 mGLView.switchToLowRes();
        		 break;
                 case 12: // play sound
                     // cbValueVal carries the sound slot index, played at full volume and normal
                     // rate.
                     playSound(cbValueVal, 1, 1);
                     break;
                 case 13: // stop sounds
                     stopSound();
                     break;
                 case 14: // set pitch
                     // The rate actually applied is cbValueVal divided by 100, computed inside
                     // setPitch.
                     setPitch(1);
                     break;
                 case 16: // readytogo
                     readyToGo = true;
                     break;
                 case 17: // kill splash screen
                     removeSplash();
                     readyToGo = true;
                     break;
                 case 20: // camera not found
                     showCameraError();
                     break;
                 case 21: // show interstitial!
                     cb.showInterstitial();
                     break;
        	 }
        	 // Reset after dispatch so each command runs once.
        	 cbValue = 0;
         }

       }
    };
    
    /**
     * Command code written by native code; 0 means nothing is pending.
     */
    public int cbValue = 0;
    /**
     * Argument for the command in cbValue, e.g. the sound slot for code 12 or the rate in percent
     * for code 14.
     */
    public int cbValueVal = 0;
    public String cbStr = "Loading..."; // status string
    
    public Bitmap glImage = null; // got the gl image from the GL surface view
    public Bitmap photo = null; // photo to combine with the GL image
    
    public Boolean cameraOn = false; // is the camera process on?
    public Boolean frontCamera = false; // is front camera in use?
    
    public Toast myToast = null; // toast currently being drawn
    
    public Boolean wantTorch = true;
    public Boolean savingPhoto = false;
    public Boolean turnTorchOff = false;
    
    public void rotateAd(int num) {
    }
    
    Camera camera = null;
    SurfaceView cameraView = null; // live preview, beneath the translucent GL view

    /**
     * Finds the first front-facing and first back-facing camera, opens the chosen one and puts a
     * full-screen preview SurfaceView into the layout. The cameraOn guard keeps a second call from
     * opening another camera. Code 6 always passes false, so the poll loop asks for the back
     * camera.
     */
    public void startCamera(Boolean frontCam) {
    	if (cameraOn)
    		return;
    	// The front camera is used only when asked for and present; otherwise the back one.
    	int frontId = -1;
    	int backId = -1;
    	Camera.CameraInfo info = new Camera.CameraInfo();
    	for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
    		Camera.getCameraInfo(i, info);
    		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && frontId < 0)
    			frontId = i;
    		else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && backId < 0)
    			backId = i;
    	}
    	// Example: frontCam true on a device with only a back camera gives backId; frontCam false
    	// on a device with no back camera gives -1, so nothing is opened and the error dialog
    	// appears.
    	int id = (frontCam && frontId >= 0) ? frontId : backId;
    	if (id >= 0) {
    		try {
    			camera = Camera.open(id);
    		} catch (RuntimeException e) { // in use, or not allowed
    			Log.e("camera", "could not open camera " + id, e);
    		}
    	}
    	// Covers both a missing camera (id -1) and a failed open, and leaves cameraOn false.
    	if (camera == null) {
    		showCameraError();
    		return;
    	}
    	// True only when the front camera was the one opened.
    	frontCamera = id == frontId;

    	cameraView = new SurfaceView(this);
    	// The preview can only start once the view's surface exists.
    	cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
    		public void surfaceCreated(SurfaceHolder holder) {
    			try {
    				camera.setPreviewDisplay(holder);
    				camera.startPreview();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    		}
    		public void surfaceDestroyed(SurfaceHolder holder) {
    		}
    	});
    	// Index 0 puts the preview beneath the GL view and the splash views; the GL view's
    	// translucent format and media-overlay Z order let the preview show through.
    	layout.addView(cameraView, 0, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    	cameraOn = true;
    }

    /**
     * Stops the preview before releasing the camera, then drops the view. The cameraOn guard makes
     * repeated calls, e.g. from code 7 and then onPause, harmless.
     */
    public void stopCamera() {
    	if (!cameraOn)
    		return;
    	camera.stopPreview();
    	camera.release();
    	camera = null;
    	layout.removeView(cameraView);
    	cameraView = null;
    	cameraOn = false;
    }

    public void takePhoto() {
    	if (!cameraOn)
    		return;
    	// The renderer keeps the next GL frame in glImage, and the poll loop saves once both are set.
    	savingPhoto = true;
    	camera.takePicture(null, null, new Camera.PictureCallback() {
    		public void onPictureTaken(byte[] data, Camera taken) {
    			// Decodes the JPEG bytes at full size; once glImage is also set, the next poll
    			// tick calls savePhoto.
    			photo = BitmapFactory.decodeByteArray(data, 0, data.length);
    			// Taking a picture stops the preview; it goes on while the camera is still in use.
    			if (taken == camera)
    				taken.startPreview();
    		}
    	});
    }
	
	/**
	 * Composites the camera photo, the GL frame stretched to the photo's size, and a logo in the
	 * bottom-right corner, then writes a JPEG and asks the media scanner to index it. Both source
	 * bitmaps are recycled and nulled, so the poll loop does not save the same pair twice.
	 */
	public void savePhoto() {
    	stopSound();
    	
    	savingPhoto = false;
    	
		   File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		   // The timestamp has one-second resolution, so two saves in the same second resolve to
		   // the same file name.
		   String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		   File file=new File(path, "Sonic_"+timeStamp+".jpg");
		    try {
			
		    	// get photos to combine
		    	
		    	float photoWidth = photo.getWidth(); 
		    	float photoHeight = photo.getHeight();
		    	
		    	int glWidth = glImage.getWidth(); 
		    	int glHeight = glImage.getHeight();
		    	
		    	// scale photo if too small
		    	while (photoWidth < 450) {
		    		// Grows both sides by 25% until the width reaches 450, keeping the aspect
		    		// ratio; e.g. a width of 320 becomes 400 and then 500.
		    		photoWidth *= 1.25f;
		    		photoHeight *= 1.25f;
		    	}
		    	
		    	// create a bitmap to combine them
				Bitmap bmp = Bitmap.createBitmap((int) photoWidth, (int) photoHeight, Bitmap.Config.ARGB_8888);
				Canvas combination = new Canvas(bmp);
				
				combination.drawBitmap(photo, null, new Rect(0,0,(int)photoWidth,(int)photoHeight), null); // draw photo first
				
				// The GL frame is stretched to the photo's rectangle whatever its own aspect
				// ratio.
				combination.drawBitmap(glImage, new Rect(0,0,glWidth,glHeight),
						new Rect(0,0,(int)photoWidth,(int)photoHeight), null); // then GL image
				
				// draw logo
				float logoWidth;
				float logoHeight;
				
				// The logo is sized from the shorter side. Example: a 1600x1200 photo gives
				// 1200x562.5, after the 0.8 factor 960x450, placed at x=1600-5-960=635 and
				// y=1200-5-450=745.
				if (photoWidth > photoHeight) {
					logoWidth = photoHeight;
					logoHeight = photoHeight * 0.46875f;
				} else {
					logoWidth = photoWidth;
					logoHeight = photoWidth * 0.46875f;
				}
				
				logoWidth *= 0.8f;
				logoHeight *= 0.8f;
        	
                InputStream bitfile = null;
                try {
                    bitfile = this.getAssets ().open ("logo.png");
                    Bitmap bit = BitmapFactory.decodeStream(bitfile);
                    int logoX = (int)(photoWidth -5-logoWidth);
                    int logoY = (int)(photoHeight -5-logoHeight);
                    combination.drawBitmap (bit, null, new Rect(logoX, logoY, (int)logoWidth + logoX, (int)logoHeight + logoY), null);
                    bit.recycle();
                }catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    if (bitfile != null) {
                        try { bitfile.close (); }
                        catch (IOException e) { e.printStackTrace (); }
                    }
                }
                  		
				// Creates the Pictures directory if needed just before the file is opened for
				// writing.
				path.mkdirs();
		    	 try {
		    		    OutputStream fOut = new FileOutputStream(file);
		    		    // Quality 99 of 100 keeps almost all detail at the cost of file size.
		    		    bmp.compress(Bitmap.CompressFormat.JPEG, 99, fOut);
		    		    fOut.flush();
		    		    fOut.close();
		    		} catch (FileNotFoundException e) {
			            e.printStackTrace();
		    	}
			    	
			    // Freed right after the write so the large bitmaps do not stay in memory.
			    photo.recycle();
			    photo = null;
			    
		   		glImage.recycle();
		   		glImage = null;
		   	   
					// Without the scan, the new file would not appear in gallery apps until the
					// media store indexes it some other way.
					MediaScannerConnection.scanFile(this, new String[] { file.toString() }, null,
					 new MediaScannerConnection.OnScanCompletedListener() {
					       public void onScanCompleted(String path, Uri uri) {
					        Log.i("ExternalStorage", "Scanned " + path + ":");
					        Log.i("ExternalStorage", "-> uri=" + uri);
					       }
				 });
		   	} catch (IOException e) {
		        Log.w("ExternalStorage", "Error writing " + file, e);
		    }
    }

    
    /**
     * Set by codes 16 and 17 from the poll loop.
     */
    public Boolean readyToGo = false; // set to true when it's safe to move on

    /**
     * Builds the layout in z-order: the GL view, the splash image, the progress bar and the status
     * text; the camera preview is inserted later beneath all of them. Then it starts sound and
     * decides whether to show the rating prompt.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("startup","useless");
        
    	cb = Chartboost.sharedChartboost();
    	
        String appId = "YOUR_CHARTBOOST_APP_ID";
        String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";

        cb.onCreate(this, appId, appSignature, chartBoostDelegate);
    
        layout = new RelativeLayout(this);
        
        mGLView = new DemoGLSurfaceView(this);
        // A translucent surface with media-overlay ordering lets GL content be drawn over the
        // camera preview SurfaceView.
        mGLView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mGLView.setZOrderMediaOverlay(true);
		layout.addView(mGLView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        imageView = new ImageView(getApplicationContext());
    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    
    	InputStream bitfile = null;
        try {
        	bitfile = getAssets().open("loading.png");
			Bitmap bit = BitmapFactory.decodeStream(bitfile);
			imageView.setImageBitmap(bit);
			// The splash is added only if the asset opens without an exception.
			layout.addView(imageView, lp);
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
    	    if (bitfile != null) {
    	        try { bitfile.close (); }
    	        catch (IOException e) { e.printStackTrace (); }
    	    }
    	}
        
		Display display = getWindowManager().getDefaultDisplay(); 
    	float screenWidth = display.getWidth();
    	float screenHeight = display.getHeight(); 

    	// The progress bar and status line sit over the lower part of the splash until removeSplash.
    	progressBar = new ProgressBar(this);
    	RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	barParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	// Example: on a screen 1920 pixels tall the bar sits at 1344 and the status line at 1536.
    	barParams.topMargin = (int) (screenHeight * 0.7f);
    	layout.addView(progressBar, barParams);

    	status = new TextView(this);
    	status.setTextColor(Color.WHITE);
    	status.setGravity(Gravity.CENTER);
    	// A full-screen width lets the centered gravity center the text horizontally.
    	RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams((int) screenWidth, LayoutParams.WRAP_CONTENT);
    	statusParams.topMargin = (int) (screenHeight * 0.8f);
    	layout.addView(status, statusParams);
        
        setContentView(layout);
        // onResume also calls initSound; the sp null check turns the second call into a no-op.
        initSound();
        
    	//Determine if users should be asked to rate
    	
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	// The first launch only records firstRun=false. A later launch sets ratedAlready before
    	// showing the dialog, so the prompt appears at most once whichever button is pressed.
    	boolean firstRun = settings.getBoolean("firstRun", true);
    	
    	
    	if (firstRun) { // first run
    		  SharedPreferences.Editor editor = settings.edit();
    		  editor.putBoolean("firstRun", false);
    		  editor.commit();
    	} else {
	    	boolean ratedAlready = settings.getBoolean("ratedAlready", false);
			  
	    	if (!ratedAlready) {
	    		 SharedPreferences.Editor editor = settings.edit();
	    		 editor.putBoolean("ratedAlready", true);
	    		 editor.commit();
	    		 
	    		 new AlertDialog.Builder(this)
	    		        .setTitle("Rate World Cup Goalie Challenge?")
	    		        .setMessage("If you're enjoying the game, please consider writing a review! Reviews help us continue to improve and update the app.")
	    		        .setNegativeButton("Not Now",new DialogInterface.OnClickListener() {
	    		            public void onClick(DialogInterface dialog, int which) { 
	    		                // do nothing
	    		            }
	    		        })
	    		        .setPositiveButton("Write Review", new DialogInterface.OnClickListener() {
	    		            public void onClick(DialogInterface dialog, int which) {                 
	    		            	reviewThisApp();
	    		                		               
	    		            }
	    		        })
	    		        .setIcon(R.drawable.icon)
	    		        .show();
	    	}
    	}
    }
    
	@Override
    protected void onStart() {
        super.onStart();

        // The Chartboost lifecycle calls mirror the activity's, and the interstitial cached here
        // is the one shown by code 21.
        cb.onStart(this);

        cb.startSession(); // Start Chartboost session

        cb.cacheInterstitial(); // cache an interstitial right off the bat
    }

    @Override
    protected void onStop() {
        super.onStop();
        cb.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cb.onDestroy(this);
    }

    @Override
    public void onBackPressed() {
        // If an interstitial is on screen, close it.
        if (cb.onBackPressed())
            return;
        else
            super.onBackPressed();
    }
    
    /**
     * Order matters: sounds are stopped while the pool still exists, then the pool is released and
     * nulled so onResume's initSound builds a fresh one. The poll loop is removed before finish,
     * so leaving the foreground always ends the activity.
     */
    protected void onPause() {
        super.onPause();
        mGLView.onPause();
        stopCamera();
     	stopSound();
     	if (sp != null)
    		sp.release();
    	sp = null;
     	checkLoop.removeCallbacks(run);
     	
     	finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
        // The first tick waits 500 ms and then repeats every 50 ms.
        checkLoop.postDelayed(run, 500);
        initSound();
    }

    // Get the Orientation of the image so the app can auto set the correct rotation
    // So that the image doesn't show up as sideways
    public static int getOrientation(Context context, Uri photoUri) {
    	// Reads the media store's ORIENTATION column in degrees; anything other than exactly one
    	// row gives -1.
    	Cursor cursor = context.getContentResolver().query(photoUri,
    	        new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

    	if (cursor.getCount() != 1) {
    	    cursor.close();
    	    return -1;
    	}

    	cursor.moveToFirst();
    	int orientation = cursor.getInt(0);
    	cursor.close();
    	return orientation;
    }

    /**
     * Decodes in two passes: a bounds-only decode to learn the size, then a real decode with a
     * sample size for large images. The result is rotated by the media store orientation.
     */
    public static Bitmap getCorrectlyOrientedImage(Context context, Uri photoUri) throws IOException {
    	
        InputStream is = context.getContentResolver().openInputStream(photoUri);
        BitmapFactory.Options dbo = new BitmapFactory.Options();
        dbo.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, dbo);
        is.close();

        int rotatedWidth, rotatedHeight;
        int orientation = getOrientation(context, photoUri);
        
        Log.i("width",Integer.toString(dbo.outWidth));
        Log.i("height",Integer.toString(dbo.outHeight));
        Log.i("orient",Integer.toString(orientation));
        
        // A landscape image reported at 0 degrees is forced to 90, so it comes out portrait; e.g.
        // 1600x1200 becomes 1200x1600.
        if (orientation == 0 && dbo.outWidth > dbo.outHeight) {
        	orientation += 90;
        }

        if (orientation == 90 || orientation == 270) {
            rotatedWidth = dbo.outHeight;
            rotatedHeight = dbo.outWidth;
        } else {
            rotatedWidth = dbo.outWidth;
            rotatedHeight = dbo.outHeight;
        }
        
        is = context.getContentResolver().openInputStream(photoUri);
        
        Bitmap srcBitmap;
	    // Example: 3000x4000 gives ratios 2.5 and 3.33, and the cast makes inSampleSize 3;
	    // 1200x1600 gives 1.33, which truncates to 1 and decodes at full size.
	    if (rotatedWidth > 1200 || rotatedHeight > 1200) {
	        float widthRatio = (float) rotatedWidth / 1200;
	        float heightRatio = (float) rotatedHeight / 1200;
	        float maxRatio = Math.max(widthRatio, heightRatio);

	        // Create the bitmap from file
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inSampleSize = (int) maxRatio;
	        srcBitmap = BitmapFactory.decodeStream(is, null, options);
	    } else {
	        srcBitmap = BitmapFactory.decodeStream(is);
	    }
	    is.close();

        /*            
        * if the orientation is not 0 (or -1, which means we don't know), we
        * have to do a rotation.
        */

        if (orientation > 0) {
            // Only positive orientations rotate, so -1 and 0 keep the bitmap as decoded;
            // createBitmap with the matrix swaps the width and height for 90 and 270.
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
            srcBitmap.getHeight(), matrix, true);
        }

        return srcBitmap;
    }

    /**
     * For request 1, loads the picked image upright, scales it to 1024x1024 as bgImage and stores
     * it as bgimage.png in private storage; imageSaved records whether the PNG compress succeeded.
     * The file path is looked up for every OK result before requestCode is checked.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
        	String path = getRealPathFromURI(data.getData());
        	Log.i("photo",String.valueOf(path));
        
         if (requestCode == 1)
         {
	         Toast.makeText(getApplicationContext(), "Loading...", Toast.LENGTH_LONG).show();
	         
	         try {
	             // Get the full size bitmap.
        		 
        		Bitmap bm = getCorrectlyOrientedImage(this,data.getData());
	        	
	            if (bm == null) {
	           		Log.e("image","no image data");
	           		return;
	            }
	            
	            // log orientation, where the gallery gives the image's file path
	            if (path != null) {
	                // The EXIF value is only logged; the bitmap's rotation comes from
	                // getCorrectlyOrientedImage.
	                ExifInterface exif = new ExifInterface(path);
	                int orient = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
	                
	                Log.i("orientation",Integer.toString(orient));
	            }
	            
	             // Scaling to a square ignores the aspect ratio, e.g. 1200x1600 is squeezed
	             // vertically.
	             bgImage = Bitmap.createScaledBitmap(bm, 1024, 1024, true);
	             
	             // Save a copy in private memory for safe keeping
	             FileOutputStream fos = new FileOutputStream(new File(this.getFilesDir(), "bgimage.png"));
		         imageSaved = bgImage.compress(Bitmap.CompressFormat.PNG, 90, fos);
		         fos.flush();
		         fos.close();
	            
	       } catch (FileNotFoundException e) {
	             e.printStackTrace ();
	       } catch (IOException e) {
	            e.printStackTrace ();
	       }
         }
        }
        else if (resultCode == RESULT_CANCELED) {
        	// A cancelled pick removes any previously stored background image.
        	deleteFile("bgimage.png");
        	
        }
         super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Returns the DATA column of the first row, the file path the media store records for the
     * content URI.
     */
    public String getRealPathFromURI(Uri contentUri) {
    	String[] proj = { MediaStore.Images.Media.DATA };
    	Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
    	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    	cursor.moveToFirst();
    	String path = cursor.getString(column_index);
    	cursor.close();
    	return path;
    }
    
    /**
     * The menu key is passed to native code as button 0 and reported as handled; other keys go to
     * the default handling.
     */
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		
		switch(keyCode) {
		case KeyEvent.KEYCODE_MENU: // menu button pressed
			nativeButton(0);
			break;
		default:
			handled = super.onKeyUp(keyCode, event);
			break;
		}
		
		return handled;
	}

	/**
	 * Holds the firstRun and ratedAlready flags; another name would start those flags over.
	 */
	static final String PREFS_NAME = "GoalieSettings100";

	/**
	 * Set when the sample in the last slot reports that it has loaded; playSound, stopSound and
	 * setPitch do nothing before then.
	 */
	Boolean soundLoaded = false;
    
    SoundPool sp = null;
    int currentSound = 0;
    /**
     * sounds holds SoundPool sample ids per slot; streamID holds the stream last started from each
     * slot, with 0 meaning none.
     */
    int[] sounds = new int[NUM_SOUNDS];
    int[] streamID = new int[NUM_SOUNDS];
    	
	public void initSound() {

    	AssetManager am = this.getAssets();
    	if(sp==null){
    		// Allows up to NUM_SOUNDS streams at once on the music audio stream.
    		sp=new SoundPool(NUM_SOUNDS, AudioManager.STREAM_MUSIC,0);
    		sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
    		    @Override
    		    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
    		     if (sampleId == sounds[NUM_SOUNDS-1])  {
    		    	 soundLoaded = true;
    		     }
    		    }
    		});
        	try {
        		// Slot numbers are what cbValueVal selects for code 12; slots 0 and 1 loop.
        		sounds[0] = sp.load(am.openFd("sounds/music.mp3"), 1);
        		sounds[1] = sp.load(am.openFd("sounds/crowd.mp3"), 1);
        		sounds[2] = sp.load(am.openFd("sounds/boo.wav"), 1);
        		sounds[3] = sp.load(am.openFd("sounds/whistle.wav"), 1);
        		sounds[4] = sp.load(am.openFd("sounds/click.wav"), 1);
        		sounds[5] = sp.load(am.openFd("sounds/ball1.wav"), 1);
        		sounds[6] = sp.load(am.openFd("sounds/ball2.wav"), 1);
        		sounds[7] = sp.load(am.openFd("sounds/ball3.wav"), 1);
        		sounds[8] = sp.load(am.openFd("sounds/ball4.wav"), 1);
        		sounds[9] = sp.load(am.openFd("sounds/ball5.wav"), 1);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
    	}
    }
    
    public Boolean soundOn = false;
    
	/**
	 * Plays the sample in slot num, looping forever for slots 0 and 1. A looping slot is not
	 * started again while it has a stream; other slots start a new stream on each call, and the
	 * slot's streamID is overwritten.
	 */
	public void playSound(int num, float volume, float pitch) {

        /* Is the sound loaded does it already play? */

		if (!soundLoaded)
			return;
		
		if (num < 0 || num >= NUM_SOUNDS){
			return;
		}
		
		if (sounds[num] == 0){
			Log.i("error","no sound");
			return;
		}
		
		boolean looping = (num == 0 || num==1); // music + crowd loop
        currentSound = num;

        if (looping) { // looping sounds are not restarted while already playing
	        // The slot stays marked as playing until stopSound zeroes streamID.
	        if (streamID[num] > 0)
	        	return;
        }

		// SoundPool returns 0 when the stream could not be started.
		streamID[num] = sp.play(sounds[num], volume, volume, 1, looping ? -1 : 0, 1f);

		if (streamID[num] == 0) {
			soundOn = false;
		}else{

			soundOn = true;
			// Code 12 always passes 1, the normal rate.
			sp.setRate(streamID[num], pitch);
		}
		
	}
	
	/**
	 * Stops each recorded stream and zeroes every slot, so looping sounds can start again.
	 * currentSound -1 makes setPitch do nothing until the next playSound.
	 */
	public void stopSound(){
		if (!soundLoaded)
			return;
		
		for(int i = 0; i < NUM_SOUNDS; i++){
			if(streamID[i] != 0) sp.stop(streamID[i]); 
			streamID[i] = 0;
		}
		
		soundOn = false;
		currentSound = -1;
	}

    /**
     * Changes the rate of the stream last started by playSound. Example: cbValueVal 150 gives a
     * rate of 1.5.
     */
    public void setPitch(float val) { // sets pitch of currently playing sound

        /* if there is a current Sound? */

        if (!soundLoaded)
            return;

        if (currentSound < 0 || currentSound >= NUM_SOUNDS)
            return;

        /* if sound is playing */

        if (!soundOn || streamID[currentSound] == 0)
            return;

        float pitch = (float) cbValueVal/100;

        sp.setRate(streamID[currentSound], pitch);
    }
    
    ProgressBar progressBar;
    TextView status;
    
    /**
     * Called by code 17. Once status is null, the poll loop stops writing cbStr to the screen.
     */
    public void removeSplash() { // gets rid of the splash image, progress bar and status

        if (imageView != null) // splash screen
            layout.removeView(imageView);

        imageView = null;

        if (progressBar != null) // progress bar
   		layout.removeView(progressBar);

	progressBar = null;

        if (status != null) // text
        	layout.removeView(status);
        
        status = null;
    }

    /**
     * Shown when startCamera finds or opens no camera, and for code 20.
     */
    public void showCameraError() { // when the device doesn't have a camera

        new AlertDialog.Builder(this)
                .setTitle("Camera Not Found")
                .setMessage("A rear camera is required for the Augmented Reality features.\r\nNo appropriate camera could be found on your device.")
                .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(R.drawable.icon)
                .show();
    }
    
    /**
     * Returns false when no installed activity can handle the intent, so the caller can try
     * another one.
     */
    private boolean MyStartActivity(Intent aIntent) {
	    try {
	        startActivity(aIntent);
	        return true;
	      }
	      catch (ActivityNotFoundException e) {
	        return false;
	      }
    }    
    
    /**
     * Tries the store app's market: link first, then the store's https page, then tells the user
     * with a toast.
     */
    public void reviewThisApp() {
    	  Intent intent = new Intent(Intent.ACTION_VIEW);
    	  intent.setData(Uri.parse("market://details?id=" +  getPackageName()));
    	  if (!MyStartActivity(intent)) {
    		  intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
    	    if (!MyStartActivity(intent)) {
    	    	Toast.makeText(this, "Google Play app not found!", Toast.LENGTH_LONG).show();
    	    }
    	}
    }
    
	/**
	 * Sleeps 4 seconds on a background thread and returns true; the pre- and post-execute hooks do
	 * nothing.
	 */
	public class ProgressTask extends AsyncTask<Context, Integer, Boolean> {
		  protected void onPreExecute (){


		  }
		  protected Boolean doInBackground(Context...params) {
			  try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		   return true;
		  }
		  protected void onPostExecute(Boolean result) {

		  }
	}
	
	/**
	 * Posts to the UI thread so it can be called from any thread, and cancels the previous toast
	 * so a new message replaces it.
	 */
	public void showToast(String toast) {
	    runOnUiThread(new Runnable() {
	        public void run() {
	        	if (myToast != null)
	        		myToast.cancel();
	        	myToast = Toast.makeText(Useless.this, toast, Toast.LENGTH_SHORT);
	        	myToast.show();
	        }
	    });
	}
    
    /**
     * Offers the text to any app that accepts plain-text ACTION_SEND through a chooser.
     */
    public void shareString(String shareStr) {
    	Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        
    	sharingIntent.setType("text/plain");
    	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareStr);
    	startActivity(Intent.createChooser(sharingIntent, "HOW WOULD YOU LIKE TO SHARE YOUR SCORE?"));
    }
    
    /**
     * Receives 0 from onKeyUp when the menu key is released.
     */
    private static native void nativeButton(int button);

    private static native void nativeDoLiveBG(boolean target, boolean popup);
    
    static {
        // Runs when the class is initialized, before any native method of this class can be
        // called.
        System.loadLibrary("useless");
    }
    

}
