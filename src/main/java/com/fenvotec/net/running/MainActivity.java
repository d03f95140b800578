/*
 * Shows the app's start screen by stacking three views in one RelativeLayout: a full-screen
 * MainView, a MoreApps banner and an inflated ad layout. MainView draws a treadmill, a play button
 * and the stored running records. All drawing is laid out on an 800 by 1280 reference grid. The
 * MainView constructor sets xk and yk from the display size; decX, decY and scaler use them to
 * turn grid units into pixels, and the touch handler divides by them to turn pixels back.
 * Lifecycle callbacks start and stop the MoreApps refresh timer and the AdView, and onResume
 * invalidates MainView so the records are reloaded after a run.
 */
package com.fenvotec.net.running;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity{  
        private AdView adView; 
        private MainView mainView; 
        MoreApps moreApps;
        /**
         * Horizontal and vertical scale from the 800 by 1280 reference grid to the display. Both
         * stay zero until MainView's constructor runs, so decX, decY and scaler give zero sizes if
         * called before then.
         */
        private float xk, yk; 
        int backgroundColor=0xffffffff;
        @Override 
        protected void onCreate( Bundle savedInstanceState) 
        { 
                super.onCreate(savedInstanceState);          
                // MoreApps measures the display itself, so it can be built before MainView sets xk
                // and yk.
                moreApps = new MoreApps(this); 
                mainView=new MainView(this); 

                RelativeLayout.LayoutParams lb = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
                lb.addRule(RelativeLayout.CENTER_HORIZONTAL); 
                lb.addRule(RelativeLayout.CENTER_VERTICAL); 

                RelativeLayout nlayout =new RelativeLayout(this); 
                nlayout.setBackgroundColor(backgroundColor);    

                LayoutInflater inflater = LayoutInflater.from(this);
                // The layout is inflated with no parent, so its own root view is what gets added
                // to nlayout below.
                View view1 = inflater.inflate(R.layout.adm, null);
               
                // Views are added in drawing order: MainView at the bottom, the MoreApps banner
                // over it, and the ad layout on top.
                nlayout.addView(mainView); 
                nlayout.addView(moreApps);
                nlayout.addView(view1); 

                setContentView(nlayout);  

                // The AdView lives inside the inflated adm layout, so it can only be found by id
                // after setContentView has attached that layout.
                adView = findViewById(R.id.adView1); 
                AdRequest adRequest = new AdRequest.Builder().build(); 
                adView.loadAd(adRequest);

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        /**
         * Converts a reference x to pixels, truncating toward zero; on a 1080-wide display xk is
         * 1.35 and decX(300) is 405.
         */
        private int decX(int xy)
        { 
        	return (int) (xy*xk);
        } 
        /**
         * Converts a reference y to pixels; on a 1920-tall display yk is 1.5 and decY(350) is 525.
         */
        private int decY(int xy) 
        { 
        	return (int) (xy*yk);
        } 
        /**
         * Returns bitmapS scaled to xS by yS reference units, converted to pixels with the current
         * xk and yk.
         */
        private Bitmap scaler(int xS, int yS, Bitmap bitmapS) 
        { 
        	 return Bitmap.createScaledBitmap(bitmapS, (int)(xk*xS), (int)(yk*yS), true);
        }
        /**
         * Full-screen start-screen view. It rereads the four record values from a runningView on
         * every draw, so the screen always reflects what is stored at that moment.
         */
        class MainView extends View 
        { 
                Bitmap button, board, treadmill;
                /**
                 * Leading-zero padding printed before accumulatedDistance. It keeps this initial
                 * value until a positive distance has been drawn.
                 */
                String zero="0000000";
                String distanceLabel =getResources().getString(R.string.distance);
                String cm =getResources().getString(R.string.cm);
                String cms =getResources().getString(R.string.cms);
                String maxspeed =getResources().getString(R.string.max_speed);
                String records =getResources().getString(R.string.records);
                String maxlevel =getResources().getString(R.string.max_level);
                String speeds;
               
                private float distance, maxSpeed;
                private int maxLevel, accumulatedDistance;
                Paint paint = new Paint(); 
                Paint t1 = new Paint();  
                Paint t2 = new Paint();  
                Paint t3 = new Paint(); 
				runningView recordStore;
                public MainView(Context context) { 
                        super(context); 
                        t1.setFakeBoldText(true);  
                        t2.setFakeBoldText(true);  
                        t1.setColor(0xffffefd5);
                        t2.setColor(0xfffffaf0);
                        t3.setColor(0xff000000);
                        t3.setFakeBoldText(true); 
                      
                        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        Display display = wm.getDefaultDisplay();
                        Point size = new Point(); 
                        display.getSize(size); 
                        // These lines write the outer activity's xk and yk, which decX, decY and
                        // scaler also read, so the text sizes set below are already scaled to the
                        // screen height.
                        xk=size.x/(float)800;
                        yk=size.y/(float)1280;
                        

                        t1.setTextSize(decY(120));
                        t2.setTextSize(decY(55));
                        t3.setTextSize(decY(100));
                } 
               
                /**
                 * Builds a fresh runningView on each call, loads its stored records and copies the
                 * four values into this view's fields. onDraw calls it every frame, so any record
                 * saved elsewhere shows up on the next redraw.
                 */
                private void NewRecs() 
                { 
                	
                	recordStore = new runningView(getContext()); 
					recordStore.LoadRec();
					 
                    distance = recordStore.sv1; 
                    maxSpeed = recordStore.sv2; 
                    maxLevel = recordStore.sv3; accumulatedDistance = recordStore.sv4;
                  

                } 
                @Override 
                public void onDraw(Canvas canvas)
                {  
                        super.onDraw(canvas); 
                        // Bitmaps are decoded, scaled and then recycled within a single draw, so
                        // nothing is kept between frames. Any new drawBitmap call must come before
                        // the recycle calls at the end.
                        button = BitmapFactory.decodeResource(this.getResources(), R.drawable.play_button);
                        board = BitmapFactory.decodeResource(this.getResources(), R.drawable.board);
                        treadmill=BitmapFactory.decodeResource(this.getResources(), R.drawable.treadmill2);
                        
                       
                        button = MainActivity.this.scaler(200, 200, button);       
                        board = MainActivity.this.scaler(750, 600, board);
                        treadmill = MainActivity.this.scaler(800, 600, treadmill);
                        canvas.drawColor(0xff00bfff);
                       
                        canvas.drawBitmap(treadmill, decX(0), decY(0), paint);  
                        canvas.drawBitmap(button, decX(300), decY(350), paint);  
                     
                        NewRecs();
                       
                        // pad the accumulated distance with leading zeros
                        int length=(int)(Math.log10(accumulatedDistance) + 1);
                        // length is the digit count of accumulatedDistance. For 345, log10 is
                        // 2.54, and adding 1 and truncating gives 3, so the loop builds five zeros
                        // and the total prints as the 8-digit "00000345". For 0, log10 is negative
                        // infinity and the cast yields Integer.MIN_VALUE, so the padding from the
                        // previous draw is kept.
                        if (length>0){
                        zero="";
                        for(int i=0;i<8-length;i++){zero=zero+"0";}}
                        // paint fills the white box behind the padded total, and t3 prints that
                        // total in black on top of it.
                        paint.setColor(Color.WHITE);
                       
                        canvas.drawText(records, decX(100), decY(740), t1); 
                       
                        canvas.drawText(distanceLabel+distance+cm, decX(100), decY(830), t2); 
                       
                        canvas.drawText(maxspeed+maxSpeed+cms, decX(100), decY(920), t2);
                       
                        canvas.drawText(maxlevel+maxLevel, decX(100), decY(1010), t2); 
                        // The box spans (100,1050) to (700,1140), and the text baseline at 1130
                        // sits inside it.
                        canvas.drawRect(decX(100), decY(1050), decX(700), decY(1140),paint);
                        canvas.drawText(zero+accumulatedDistance, decX(150), decY(1130), t3); 
                       
                        // Recycling frees the pixel memory at once; the next onDraw decodes new
                        // copies.
                        board.recycle();
                        treadmill.recycle();
                        button.recycle();    
                        
                } 
                @Override
                public boolean onTouchEvent(MotionEvent event)
                {
                	// Dividing by the scale gives reference units, so the hit test uses the same
                	// numbers as the drawing code on any screen.
                	int x = (int)((event.getX())/xk);int y = (int)((event.getY())/yk);
                    switch(event.getAction() & MotionEvent.ACTION_MASK)
                    {
                     case MotionEvent.ACTION_DOWN:
                      // Accepts x from 300 to 500 and y from 350 to 650, both exclusive. The
                      // region starts at the button's top-left corner; it is as wide as the 200 by
                      // 200 bitmap but 300 units tall.
                      if((x>300 && x<500)&& (y>350 && y<650)){
                              MainActivity.this.startActivity(new Intent(MainActivity.this,RunningActivity.class));}
                            break;
                    }
                    // Returning true for every event keeps the rest of each gesture coming to this
                    // view.
                    return true;
                }
        }
        @Override 
        protected void onResume() 
        { 
                super.onResume(); 
                // Restarts the banner's refresh runnable; it is paired with moreApps.pause in
                // onPause. The invalidate makes onDraw reread the records after returning from
                // RunningActivity.
                moreApps.resume();
                mainView.invalidate();
                if (adView != null) { 
                        adView.resume(); 
                } 
        } 

        @Override 
        protected void onPause() { 
                // Removes the banner's pending handler callbacks before the activity pauses, so
                // its runnable does not fire while the activity is paused.
                moreApps.pause();
                if (adView != null) { 
                        adView.pause(); 
                } 
                super.onPause(); 
        } 

        @Override 
        public void onDestroy() { 
                // Destroy things 
                if (adView != null) { 
                        adView.destroy(); 
                } 
                super.onDestroy(); 
        } 
        /**
         * Does not call super, so the activity is not finished. Instead it launches the home
         * screen with NEW_TASK and CLEAR_TASK flags.
         */
        @Override 
        public void onBackPressed() 
        {               
                Log.d("CDA", "onBackPressed Called"); 
                Intent setIntent = new Intent(Intent.ACTION_MAIN); 
                setIntent.addCategory(Intent.CATEGORY_HOME); 
                setIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); 
                startActivity(setIntent); 
        }

       
   
      
        @Override
        protected void onUserLeaveHint()
        {
        // Only logs; the rest is left to the default handling.
        Log.d("onUserLeaveHint", "Home button pressed"); 
        super.onUserLeaveHint();
        }

       
}
