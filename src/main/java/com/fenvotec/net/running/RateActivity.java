/*
 * Decides at launch whether to ask for a rating; if it asks, it shows a drawn five-star prompt,
 * and either way it moves on to MainActivity. The counters live in default SharedPreferences: each
 * launch increments "req", and any answer stores at least 3 under "good", after which the prompt
 * is skipped. The prompt appears only from the second launch on, and only while online. The inner
 * RateMe view rebuilds the star paths on every draw from rateStars, which touching or dragging
 * over the star row sets. A handler runnable blinks the empty stars when the user tries to answer
 * or go back without choosing.
 */
package com.fenvotec.net.running;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class RateActivity extends Activity {
/**
 * launchCount is the launch count under "req", rating the answer under "good", and sv2 the
 * value under "bad".
 */
public static int launchCount=0;
public static int sv2;
public static int rating=0;
RateMe rateMe;
SharedPreferences sp;

//RATING========================================
@Override
public void onCreate(Bundle savedInstanceState) 
{
 
 super.onCreate(savedInstanceState); 
 // Stored values are loaded before incrementing, so the count carries across launches; the new
 // count is written back at once.
 LoadRec();
 launchCount++;SaveRec("req", launchCount);
 // First launch: 0 is read and 1 is saved, so launchCount<2 goes straight on. Second launch: 1 is
 // read and, with no stored rating, the prompt shows if the device is online. Once "good" holds 3
 // or more, rating>1 skips the prompt. The single | evaluates both comparisons.
 if((launchCount<2) | (rating>1)){goTo();} else if (isOnline()){
 rateMe= new RateMe(this); 
 setContentView(rateMe); 
 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}else{goTo();}
}

/**
 * Starts MainActivity and finishes this activity, so back never returns to the prompt.
 */
public void goTo(){
	Intent intent=new Intent(RateActivity.this,MainActivity.class);
	this.startActivity(intent);
	this.finish();	
	}

public boolean isOnline() {
	ConnectivityManager cm =(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
	NetworkInfo netInfo = cm.getActiveNetworkInfo();
	// Connected or still connecting counts as online; no active network gives false.
	return netInfo != null && netInfo.isConnectedOrConnecting();
}
/**
 * commit writes synchronously, so the value is stored before goTo starts the next activity.
 */
public void SaveRec(String key, int value){
	   sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	   SharedPreferences.Editor e = sp.edit();
	   e.putInt(key,value);
	   e.commit();
}
public void LoadRec(){
	   sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	   // Each missing key reads as 0.
	   rating=sp.getInt("good", 0);
	   sv2=sp.getInt("bad", 0);
	   launchCount=sp.getInt("req",0);
	   
}
//=======================
public class RateMe extends View
{ 
	/**
	 * Reference grid that decX and decY scale from.
	 */
	public final static int WIDTH=800,HEIGHT=1280;
	

    /**
     * perY is the y of the star row's centre and radius is the distance from a centre to each
     * point. rateStars is how many stars are filled, and norate counts blink steps.
     */
    int perX,x1,x2,x3,x4,x5,y1,y2,y3,y4,y5,
    //coordinate variables 
    xstar[]=new int[5],ystar[]=new int[5], //coordinates array
    radius=70,//The radius (start) 
    perY=550, 
    angle=72, 
    rateStars=0, 
    norate=0;
    Handler viewHandler = new Handler();
    // blinks the empty stars to prompt for a rating
    public Runnable updateView = new Runnable() {
 
         @Override 
         public void run() 
         {
    	    // Odd steps paint the empty stars blue and even steps grey. The runnable reposts every
    	    // 100 ms and stops at step 8, so one trigger gives four blue flashes over about 0.8 s
    	    // and ends grey.
    	    norate++;
    	    if(norate%2==1){
         	star.setColor(0xff3498db); 
         }else{
         	star.setColor(0xff95a5a6); 	 
             }
          
             invalidate();
             viewHandler.postDelayed(updateView, 100);
            if(norate==8){
        	 norate=0;
        	 // Removal runs after postDelayed, so it cancels the post just queued; norate is reset
        	 // for the next trigger.
        	 viewHandler.removeCallbacks(updateView);
        	 }
         } 
    }; 
  
    
    Paint paint = new Paint();
    Path path, path2;
    Paint star, star2,titlePaint,textPaint;
      
    float xk,yk;

   
    public RateMe(Context context) 
    { 
            super(context); 
           
            paint.setColor(0xff3498db);
           
            path= new Path();
            path2= new Path();
           
            star=new Paint();
            star.setColor(0xff95a5a6);
            star.setAntiAlias(true);
            star.setStyle(Paint.Style.STROKE);
            star.setStyle(Paint.Style.FILL);
           
            star2=new Paint();
            star2.setColor(0xffffeb3b);
            star2.setAntiAlias(true);
            star2.setStyle(Paint.Style.STROKE);
            star2.setStyle(Paint.Style.FILL);
           
            titlePaint = new Paint(); 
            titlePaint.setColor(0xffecf0f1);
            textPaint= new Paint(); 
            textPaint.setColor(0xffecf0f1);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay(); 
            Point size = new Point(); 
            display.getSize(size); 
            xk=size.x/(float)WIDTH;
            yk=size.y/(float)HEIGHT;
           
            // A corner radius of 10 reference units rounds the star's tips and joints.
            CornerPathEffect cornerPathEffect = new CornerPathEffect(decY(10));
            star.setPathEffect(cornerPathEffect);// set the path effect when they join.
            star2.setPathEffect(cornerPathEffect);
           
            titlePaint.setTextSize(decX(50));
            textPaint.setTextSize(decX(100));

    } 
   
    private void logic(){//START LOGIC
   // Both paths are rewound because onDraw rebuilds them from scratch on every frame.
   path.rewind();
    path2.rewind();
   double radangle = Math.toRadians(angle); //Convert to radian 
  
   //Assigning the coordinates, start
      for (int i=0;i<5;i++){
      	xstar[i]=(int) (radius*Math.sin(i*angle));ystar[i]=(int) (-radius*Math.cos(i*angle));
      }
   // Vertices go out at 0, 144, 288, 72 and 216 degrees clockwise from up, so each line skips a
   // point and the path traces a five-pointed star. For example, point 3 at 72 degrees, with
   // radius 70, is x 66 and y -21 after truncation.
   xstar[0]=0;				ystar[0]=-radius;
   xstar[1]=(int) (radius*Math.sin(2*radangle));ystar[1]=(int) (-radius*Math.cos(2*radangle));
   xstar[2]=(int) (radius*Math.sin(4*radangle));ystar[2]=(int) (-radius*Math.cos(4*radangle));
   xstar[3]=(int) (radius*Math.sin(radangle));	ystar[3]=(int) (-radius*Math.cos(radangle));
   xstar[4]=(int) (radius*Math.sin(3*radangle));ystar[4]=(int) (-radius*Math.cos(3*radangle));
   //Assigning the coordinates END
        
   //dynamic coordinates
        for (int i=0;i<5;i++)
        { 
        	// Star centres sit at x 100, 250, 400, 550 and 700.
        	perX=(100+i*150);  
       	 	//fill all
       		path.moveTo(decX((perX+xstar[0])),decY((perY+ystar[0]))); 
       		path.lineTo(decX((perX+xstar[1])),decY((perY+ystar[1]))); 
       		path.lineTo(decX((perX+xstar[2])),decY((perY+ystar[2]))); 
       		path.lineTo(decX((perX+xstar[3])),decY((perY+ystar[3]))); 
       		path.lineTo(decX((perX+xstar[4])),decY((perY+ystar[4]))); 
       		path.lineTo(decX((perX+xstar[0])),decY((perY+ystar[0])));
        	}
        
        // Only the first rateStars stars go into path2.
        for (int i=0;i<rateStars;i++)
        { 
        	//partial fill to trace
        	perX=(100+i*150);  
        	// path2 repeats path's outline for the first rateStars stars; drawn in yellow, these
        	// mark the chosen rating.
        	path2.moveTo(decX((perX+xstar[0])),decY((perY+ystar[0]))); 
        	path2.lineTo(decX((perX+xstar[1])),decY((perY+ystar[1]))); 
        	path2.lineTo(decX((perX+xstar[2])),decY((perY+ystar[2]))); 
        	path2.lineTo(decX((perX+xstar[3])),decY((perY+ystar[3]))); 
        	path2.lineTo(decX((perX+xstar[4])),decY((perY+ystar[4]))); 
        	path2.lineTo(decX((perX+xstar[0])),decY((perY+ystar[0])));
        	
        }
    }//END LOGIC
    
    @Override 
    public void onDraw(Canvas canvas) 
    { 
    	logic();
        canvas.drawRect(0, decY(250), decX(WIDTH), decY(720),paint);
        canvas.drawRect(decX(50), decY(800), decX(350), decY(950),paint);
        canvas.drawRect(decX(450), decY(800), decX(750), decY(950),paint);
        
        canvas.drawText("NO", decX(120), decY(910), textPaint);
        canvas.drawText("YES", decX(500), decY(910), textPaint);
        canvas.drawText("Do you like the Application?", decX(100),decY(350), titlePaint);
        canvas.drawText("Please rate it on Google Play!", decX(80),decY(420), titlePaint);
        // path2 is drawn after path so the yellow chosen stars cover the grey ones.
        canvas.drawPath(this.path, this.star);
        canvas.drawPath(this.path2, this.star2); 
    } 
    private void RateGP(){
    	// goTo finishes the activity first; the store intent is still started from this view's
    	// context afterwards.
    	goTo();
    	Uri uri = Uri.parse("market://details?id="+getContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try 
        {
       	 getContext().startActivity(goToMarket);
        }
        catch (ActivityNotFoundException e)
        {
       	 getContext().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+getContext().getPackageName())));
        }
   }
   //TOUCH EVENT=====================
   @Override 
    public boolean onTouchEvent(MotionEvent event)
    {
     int x = (int)((event.getX())/xk);int y = (int)((event.getY())/yk);
    
     switch(event.getAction() & MotionEvent.ACTION_MASK)
     {
      case MotionEvent.ACTION_DOWN:
             //CHOOSE STARS TOUCH==============
             if(y>500 && y<700)
             {
            	 
            	 // Star columns are 160 units wide: x 400 gives 400/160+1 = 3 stars, and any x
            	 // below 800 gives at most 5.
            	 rateStars=(x/160)+1;
            	
             }
             //DECIDE TOUCH=================
             if(y>800 && y<950)
             {
            	// With no star chosen, either button only starts the blink.
            	if(rateStars==0){ viewHandler.post(updateView);}else{
            	
            	// NO stores 3 whatever rating was chosen.
            	if((x>50 && x<350)){rateStars=1;SaveRec("good", 3);goTo();}else{
            	if(x>450 && x<750){ 
            		
            		// Four or five stars store that count and open the store page. Fewer stars
            		// store 3 and go straight on, so every answer leaves "good" above 1.
            		if(rateStars>=4){
            		
            		SaveRec("good", rateStars);
            		RateGP();}else{SaveRec("good", 3);
            		goTo();}
            	}}}
            }
             invalidate();
          break;
         
      case MotionEvent.ACTION_MOVE:
    	
    	  // Dragging across the star row updates the count live.
    	  if(y>500 && y<700){rateStars=(x/160)+1;
    	  invalidate();}
    	  
    	         break;
     }
     return true;
    } 
   //================================
    //SCALE BLOCK    
    private int decX(int xy)
    { 
    	return (int) (xy*xk);
    } 
    private int decY(int xy) 
    { 
    	return (int) (yk*xy);
    } 
    private Bitmap scaler(int xS, int yS, Bitmap bitmapS) 
    { 
    	 return Bitmap.createScaledBitmap(bitmapS, (int)(xk*xS), (int)(yk*yS), true);
    }    
    //====================================

} 
@Override 
public void onBackPressed ()
{
	Log.d("CDA", "onBackPressed Called");
	// Back never calls super, so it cannot leave the prompt. With no star chosen, it blinks the
	// stars.
	if(rateMe.rateStars==0){ rateMe.viewHandler.post(rateMe.updateView);}
	
}
@Override
public void onDestroy() {
    // Destroy things
    super.onDestroy();
}
}
