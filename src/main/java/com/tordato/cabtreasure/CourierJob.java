/*
 * Runs a signature pad for a courier job. A CustomView inside the layout Rl records finger strokes
 * into the shared off-screen bitmap DrawBitmap using mPaint. The clear-job button writes that
 * bitmap to a PNG in the cache directory, then passes the file to sendFilee, which frames it and
 * stores the image bytes in CommonObjects.bytes before the activity finishes. The erase button and
 * the touch listener on Rl rebuild the pad through the remove flag, and mHandler hides progress
 * and shows toasts for message codes 1 to 3.
 */
package com.tordato.cabtreasure;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class CourierJob extends BackBaseActivity {
	String ServerIP;
	
	int PngSize;
	private Paint mPaint;
	private Bitmap DrawBitmap;
	File file;
	private Paint DrawBitmapPaint;
	Path mPath;
	LinearLayout Rl;
	String pngpath;
	TextView textView,textView1;
	private Canvas mCanvas; 
	OutputStream os;
	String check = "changee";
	SharedPreferences sp;
	Button clearjob;
	Button erase;
	
	CustomView CusView;
	TextView txt1;
	Handler mHandler;
    
    int mDualPane;
    /**
     * Holds 10 after erase to ask the next touch on Rl to rebuild the pad; the touch listener sets
     * it back to 0.
     */
    int remove =0;
    /**
     * Keeps "true" unless the launching intent has extras; the value then comes from the "isfare"
     * extra.
     */
    String isfaremeter="true";
    /**
     * Stroke width in pixels given to mPaint.
     */
    int Width  =5;
    
	/**
	 * Converts through Float.toString so the float's shortest decimal text is rounded, not its
	 * binary value; for example 7.25f with decimal 1 gives 7.3.
	 */
	public static BigDecimal round(float d, int decimal) {
		BigDecimal bd = new BigDecimal(Float.toString(d));
		bd = bd.setScale(decimal, BigDecimal.ROUND_HALF_UP);
		return bd;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AlertDialogTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.courierjob);

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		ServerIP = CommonObjects.getServerIp();
		if (getIntent().getExtras() != null) {
			isfaremeter= getIntent().getExtras().getString(
					"isfare");

		}
		textView = new TextView(this);
		textView1 = new TextView(this);
		CusView = new CustomView(this);
		Rl = (LinearLayout) findViewById(R.id.Rel);
		txt1 = (TextView) findViewById(R.id.txtcussss);
		clearjob = (Button) findViewById(R.id.b_clear);
		erase = (Button) findViewById(R.id.b_erase);
		findViewById(R.id.startlayout);
		
		mDualPane = 0;
		
		
		// The outer layout takes the full height and width; the drawing area takes 90% of the
		// width and 60% of the height in landscape or 80% in portrait, so a height of 800 gives
		// 480 or 640.
		LinearLayout mp = (LinearLayout) findViewById(R.id.Courier_job_layout);
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			ViewGroup.LayoutParams lp=mp.getLayoutParams();
			lp.height=height;
	        lp.width=width;
	        mp.setLayoutParams(lp);
			
			ViewGroup.LayoutParams lp1=Rl.getLayoutParams();
			lp1.height=(height*60)/100;
	        lp1.width=(width*90)/100;
	        Rl.setLayoutParams(lp1);
			
			} else {
			    
			ViewGroup.LayoutParams lp=mp.getLayoutParams();
				lp.height=height;
		        lp.width=width;
		        mp.setLayoutParams(lp);
		        
				ViewGroup.LayoutParams lp1=Rl.getLayoutParams();
				lp1.height=(height*80)/100;
		        lp1.width=(width*90)/100;
		        Rl.setLayoutParams(lp1);
				// In portrait
			}
		// Every message first hides the progress dialog. Code 1 deletes the PNG at pngpath and
		// reports the job end, code 2 asks the user to retry, and code 3 toasts only when
		// fares-by-miles is "1".
		mHandler = new Handler()
		{
		@Override
		public void handleMessage(Message msg)
		{
		super.handleMessage(msg);
		CommonObjects.hideProgress();
		if(msg.what==1)
		{
			boolean result = new File(pngpath).delete();
			if(!result){
				Toast.makeText(getApplicationContext(),"file not deleted", Toast.LENGTH_LONG).show();
			}
		Log.d("Img","SettingImage");
		Toast.makeText(getApplicationContext(),"JobEnd", Toast.LENGTH_LONG).show();
		}
		if(msg.what==2)
		{
			Toast.makeText(getApplicationContext(),"Try Again", Toast.LENGTH_LONG).show();
		}
		if(msg.what==3)
		{
			if(CommonObjects.getFaresmiles().equals("1")){
			Toast.makeText(getApplicationContext(),"Done", Toast.LENGTH_LONG).show();
			}
			}
		}
		};
		// The pad must be attached before any touch so there is a surface to draw on.
		Rl.addView(CusView);
		// paint used for the drawn strokes
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(this.getResources().getColor(android.R.color.holo_red_dark));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(Width);
		clearjob.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				
				// The name holds only minutes and seconds; at 10:07:42 it becomes "/d-codepages07
				// 42.png" in the cache directory, so names repeat every hour.
				String Path_png = "/"+"d"+"-"+"codepages";
				SimpleDateFormat format = new SimpleDateFormat("mm ss");   
				String currentDateandTime = format.format(new Date());   
				String TimeStamp=currentDateandTime;
				
		    	  try{
		    		    
				    	  
					    file = new File(getApplicationContext().getCacheDir(), Path_png+TimeStamp+".png");
					    
					    FileOutputStream fos = new FileOutputStream(file);
					    try {
					        // PNG is lossless, so the quality argument of 0 does not affect the
					        // output.
					        DrawBitmap.compress(CompressFormat.PNG, 0, fos);
					    } finally {
					        fos.close();
					    }
					    
				        CommonObjects.showProgress(CourierJob.this,  "waiting");
				        // sendFilee runs on the main thread. The activity finishes only if it
				        // returns, and an exception there is printed while the activity stays
				        // open.
				        try	{
				        	sendFilee(file.toString(),999);
				        	CommonObjects.hideProgress();
				            finish();
				            }catch(Exception e){
				            	e.printStackTrace();
				            }
				        	
				       
				       }catch(Exception e){
				    	   
				    	   Toast.makeText(getApplicationContext(),"ERROR" + e.toString(),
				    			     Toast.LENGTH_SHORT).show();
				    	   
				       }
		        
		     
		   
				    Log.d("Path = ",
				    		Environment.getExternalStorageDirectory().toString());
			}
		});

		// Setting a click listener also marks Rl as clickable.
		Rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		Rl.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the hint text on the first touch only, because gone stays at 4 afterwards.
				if(gone==0){
				txt1.setVisibility(View.GONE);
				gone=4;
				}
				if(remove==10){
					Rl.removeAllViews();
					Rl.refreshDrawableState();
					Rl.invalidate();
					Rl.refreshDrawableState();
			    	Rl=(LinearLayout)findViewById(R.id.Rel);
			    	Rl.addView(CusView);
			    	Rl.addView(txt1);
			    	txt1 = (TextView) findViewById(R.id.txtcussss);
			    	if(txt1!=null){
					txt1.setVisibility(View.VISIBLE);
			    	}
					// A new CustomView replaces the outer DrawBitmap, mCanvas and mPath. The view
					// already attached draws from those fields, so it now shows a blank pad.
					CusView = new CustomView(CourierJob.this);
					remove=0;
				}
				// Returning false leaves the touch to the layout's normal handling.
				return false;
			}
		});
		
		// Shows the hint again and clears the pad by constructing a new CustomView. It also sets
		// remove so the next touch on Rl repeats the rebuild, this time adding the pad before the
		// hint.
		erase.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				txt1.setVisibility(View.VISIBLE);
				Rl.removeAllViews();
				Rl.refreshDrawableState();
				Rl.invalidate();
				Rl.refreshDrawableState();
		    	Rl=(LinearLayout)findViewById(R.id.Rel);
		    	Rl.addView(txt1);
		    	Rl.addView(CusView);
		    	txt1 = (TextView) findViewById(R.id.txtcussss);
		    	if(txt1!=null){
				txt1.setVisibility(View.VISIBLE);}
				CusView = new CustomView(CourierJob.this);
				remove=10;
			}
		});
	}

	/**
	 * Runs the job-completion check, hides progress and closes the activity; it is called from the
	 * fare dialog's OK button.
	 */
	public void FinishJob() {
		checkfoj();
		CommonObjects.hideProgress();
		finish();
	}

	public void checkfoj() {
		CommonJobMethods commonJobMethods = new CommonJobMethods();
		commonJobMethods.checkfoj(this);
	}
	    

	private void ShowFaresTotal() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Adds the metered fare to the waiting charge and rounds to one decimal. For example,
		// 12.25 plus 0 gives 12.3, and the title reads "Total Fare is 12.30".
		BigDecimal currentfare = round(((sp
				.getFloat("fares", 0)) + sp.getFloat("waitingtimecharge", 0)),
				1);
		builder.setTitle("Total Fare is "+currentfare+"0");
		String Fare_str = String.valueOf(currentfare);
		// The dot is swapped for ">" before splitting, because split takes a regex in which "."
		// matches any character; 12.3 becomes ["12","3"].
		Fare_str = Fare_str.replace(".", ">");
		ArrayList<String> FaresList = new ArrayList<String>(Arrays.asList(Fare_str.split(">")));
			
		if (Build.VERSION.SDK_INT >= 8) {
			CommonObjects.EnableMeterVoice.equals("1");
		}
		// The dialog cannot be cancelled, so only OK closes it, and OK goes on to FinishJob.
		builder.setCancelable(false).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {						
						dialog.cancel();
						FinishJob();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
		// show() does not block, so the waiting timer and waiting charge are reset as soon as the
		// dialog appears.
		CommonObjects.waittimer=0;
		if (sp == null) {
			sp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		}
		Editor editor = sp.edit();
		editor.putFloat("waitingtimecharge", 0f);
		editor.commit();
	}


	/**
	 * Records the finished job in the completed-jobs table and then drops the current job. The
	 * fare is the metered sum when fares-by-miles is "1", otherwise the job's own fare.
	 * objCurrentJob must be read before it is set to null.
	 */
	private void ClearJobChanges() {
		DatabaseHandler database = new DatabaseHandler(
				getApplicationContext());
		
		if (CommonObjects.getFaresmiles().equals("1")) {
			
			BigDecimal currentfare = round(
					((sp
							.getFloat("fares", 0))+(sp.getFloat("waitingtimecharge", 0))),1);
			database.addCompJobs(CommonObjects.objCurrentJob
					.getPickupdate(), CommonObjects.objCurrentJob
					.getPikup(), CommonObjects.objCurrentJob.getDest(),
					currentfare.toString(),
					CommonObjects.objCurrentJob.getJob_Id(),
					CommonObjects.objCurrentJob.getShowfares());
		} else {
			database.addCompJobs(CommonObjects.objCurrentJob
					.getPickupdate(), CommonObjects.objCurrentJob
					.getPikup(), CommonObjects.objCurrentJob.getDest(),
					CommonObjects.objCurrentJob.getFare(),
					CommonObjects.objCurrentJob.getJob_Id(),
					CommonObjects.objCurrentJob.getShowfares());
		}
		CommonObjects.objCurrentJob = null;
		database.deleteCurrTable();
	}
	
	/**
	 * Reads the whole file into memory and builds a frame of a 4-byte length, then a text header,
	 * then the image bytes. The header text always carries 999, whatever reqcode is passed.
	 */
	public void sendFilee(String FilePath,int reqcode) throws Exception {
		 
		 File myFile = new File (FilePath);
		 int imageSize =(int) myFile.length();
		 // For a 2048-byte image the header is "reqcode=999=imageSize=2048=", which is 27 bytes,
		 // so the length prefix becomes 0,0,0,27.
		 String metaData = "reqcode=999=imageSize="+imageSize+"=";
		 byte[] headerData = metaData.getBytes();
		 int metaDataSize = headerData.length;
		 // headerData was taken before this append, so the MetaDataSize suffix never reaches the
		 // byte output.
		 metaData = metaData+"=MetaDataSize="+metaDataSize;
		 
		 // big-endian length of the header
		 byte[] len = new byte[4];
         // The cast to byte keeps only the low 8 bits of each shifted value, which gives one byte
         // per position.
         len[0] = (byte) ((metaDataSize & 0xff000000) >> 24);
         len[1] = (byte) ((metaDataSize & 0x00ff0000) >> 16);
         len[2] = (byte) ((metaDataSize & 0x0000ff00) >> 8);
         len[3] = (byte) ((metaDataSize & 0x000000ff) >> 0);
		 
		 // The file length is cast to int and sized into a single array, so the whole image is
		 // held at once.
		 byte[] mybytearray  = new byte[imageSize]; 

		 FileInputStream fis = new FileInputStream(myFile);
		 

		 BufferedInputStream bis = new BufferedInputStream(fis); 
		 

		 try {
			 
			 bis.read(mybytearray,0,mybytearray.length);
			 
			 ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

				outputStream.write(len, 0, len.length);
			  outputStream.write(headerData, 0, headerData.length);
			  outputStream.write(mybytearray, 0, mybytearray.length);
			  byte[] data = outputStream.toByteArray();
			  
			  
			  // Only the raw image bytes are stored here, not the framed data.
			  CommonObjects.bytes = mybytearray;
			
			 } finally {

		        if (bis != null) bis.close();

		    }
	 }

	int gone=0;
	 /**
	  * Captures strokes into a quadratic-smoothed path for the gesture in progress, then commits
	  * the path into DrawBitmap when the finger lifts. Each construction replaces the bitmap,
	  * canvas and path shared through the activity's fields.
	  */
	 public class CustomView extends View {
	    
	 	/**
	 	 * A move shorter than 4 pixels on both axes is ignored, which keeps the path from
	 	 * gathering jitter points.
	 	 */
	 	public static final float TOUCH_TOLERANCE = 4;
	  	public float       mX, mY; 
	  	public int reset = 0;
	    
	    	    
	 	public CustomView(Context c) {
	 		
	            super(c);
	            
				final Display display = getWindowManager().getDefaultDisplay();
				 // The bitmap is sized to the whole display. ARGB_4444 uses 2 bytes per pixel, so
				 // 1080 by 1920 takes about 4.1 MB.
				 DrawBitmap = Bitmap.createBitmap(display.getWidth(),display.getHeight(), Bitmap.Config.ARGB_4444);
				mCanvas = new Canvas(DrawBitmap);
	            mPath = new Path();
	            DrawBitmapPaint = new Paint(Paint.DITHER_FLAG);
	 		
	 				if(reset == 0){
	 					reset = 4;
	            	}
	 		}
	 	 	@Override
	    	public void onSizeChanged(int w, int h, int oldw, int oldh) {
	    		super.onSizeChanged(w, h, oldw, oldh);
	     	}

	       	@Override
	       	public void onDraw(Canvas canvas) {
	       	    setDrawingCacheEnabled(true);
	       		// Strokes already committed are drawn first, then the stroke in progress is drawn
	       		// on top.
	       		canvas.drawBitmap( DrawBitmap, 0, 0, DrawBitmapPaint);

	       	    
	       		canvas.drawPath( mPath,  mPaint);
	       		canvas.drawRect(mY, 0, mY, 0, DrawBitmapPaint);
	       	            
	       	}
		 public void touch_start(float x, float y) {
	               mPath.reset();
	               mPath.moveTo(x,y);
	               mX = x;
	               mY = y;
	     	}

	       	/**
	       	 * The previous point becomes the control point and the midpoint becomes the end point.
	       	 * From (10,10) to (20,14) this adds quadTo(10,10,15,12).
	       	 */
	       	public void touch_move(float x, float y) {
	            	float dx = Math.abs(x - mX);
	            	float dy = Math.abs(y - mY);
	            	if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
	            		mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
	            		mX  =  x;
	            	    mY  =  y;
	            	}
	      	}

	       	public void touch_up() {
	            	// Extends the path to the last recorded point so the stroke ends where the
	            	// finger lifted.
	            	mPath.lineTo(mX, mY);
	            // commit the path to our offscreen
	            	mCanvas.drawPath(mPath,mPaint);
	            // kill this so we don't double draw
	            	mPath.reset();
	       	}
	    
	    /**
	     * Only procedure 1 acts. It swaps in a blank 480 by 480 ARGB_8888 bitmap and a fresh path,
	     * then redraws.
	     */
	    public void clear(int procedure) {
	    	
	    	if(procedure == 1){
	    	DrawBitmap = null;
		     mPath = null;
		     DrawBitmap = Bitmap.createBitmap(480,480, Bitmap.Config.ARGB_8888);
		     mPath = new Path();
		     invalidate();
	    	}
	    }
	    
	    /**
	     * Always returns true so this view keeps receiving the rest of the gesture. Actions other
	     * than down, move and up are consumed without drawing.
	     */
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	          
	 		float x = event.getX();
	         	float y = event.getY();
	    
	       switch (event.getAction()) {
	         		case MotionEvent.ACTION_DOWN:
	         			touch_start(x, y);
	                invalidate();
	             break;
	           case MotionEvent.ACTION_MOVE:
	              touch_move(x, y);
	                  invalidate();
	              break;
	           case MotionEvent.ACTION_UP:
	                   touch_up();
	                   invalidate();
	              break;
	       }
	          return true;
	       }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The transfer mode is reset on every selection, so drawing is normal unless erase is
		// chosen.
		mPaint.setXfermode(null);

		if (item.getItemId() == R.id.erase) {
			// The CLEAR mode makes later committed strokes wipe pixels of DrawBitmap to
			// transparent instead of painting red.
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		} else if (item.getItemId() == R.id.DELETE) {
			CusView = new CustomView(CourierJob.this);
		} else if (item.getItemId() == R.id.draw) {
		
			mPaint.setXfermode(null);

		} else if (item.getItemId() == R.id.Save && (ServerIP!=null && !ServerIP.equals(""))) {

			// Save acts only when a server address is set. It writes the bitmap at quality 100 to
			// the root of external storage, using the same minutes-and-seconds naming as the
			// clear-job button.
			String Path_png = "/"+"d"+"-"
					+ "codepages";
			
			SimpleDateFormat format = new SimpleDateFormat("mm ss");   
			String currentDateandTime = format.format(new Date());   
			String TimeStamp=currentDateandTime;
	    	  
		       // Save the signPad as a PNG file
		    	  File file = new File(Environment.getExternalStorageDirectory() + Path_png+
		    			  TimeStamp+".png");
		        try
		        {
		        	FileOutputStream fos = new FileOutputStream(file);
		        	try {
		        		DrawBitmap.compress(CompressFormat.PNG, 100, fos);
		        	} finally {
		        		fos.close();
		        	}
		        }
		        catch (Exception x)
		        {
		        	Toast.makeText(CourierJob.this,"ERROR" + x.toString(),
			    			     Toast.LENGTH_SHORT).show();   
		        }
		        
		            Log.d("Path = ",
		            		Environment.getExternalStorageDirectory().toString());

		        // Connects to the server on a background thread, because socket work is not
		        // allowed on the main thread.
		        new Thread(new Runnable() {
		        	@Override
		        	public void run() {
		        		Socket socket = new Socket();
		        		try {
		        			socket.connect(new InetSocketAddress(ServerIP, CommonObjects.REDIRECTED_SERVERPORT));
		        			new DataOutputStream(socket.getOutputStream());
		        			try {
		        				Log.d("Sending File", "");
		        			} catch (Exception e) {
		        				e.printStackTrace();
		        			}
		        		} catch (IOException e) {
		        			e.printStackTrace();
		        		}
		        	}
		        }).start();
		
		}

		return super.onOptionsItemSelected(item);
	}
	
	 /**
	  * The back key is ignored, so the screen closes through the clear-job button or the fare
	  * dialog.
	  */
	 @Override
	 public void onBackPressed() {
	        //do nothing
	        return;
	 }
}
