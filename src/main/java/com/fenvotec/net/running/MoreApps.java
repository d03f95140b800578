/*
 * Draws a banner of three randomly chosen promoted apps into a SurfaceView and opens the tapped
 * app's store page. A Handler runnable redraws the banner at once on resume, again after 100 ms,
 * and then every 5 seconds, picking new apps each time. pause removes the runnable. Drawing and
 * hit tests use an 800-unit-wide reference grid, scaled by xk and yk, which the constructor
 * computes from the display. appIndices links the icons last drawn to the package names a touch
 * opens.
 */
package com.fenvotec.net.running;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.Random;

public class MoreApps extends SurfaceView
{ 
	public final static int WIDTH=800,HEIGHT=1280;
	// MORE APPLICATIONS BLOCK
    volatile boolean playing; 
    String string;
    Bitmap bitmap;
    int appN,resID;
    Canvas canvas;
    /**
     * myNumber is the packg index that is never picked. delay is 100 ms only for the first repost.
     */
    int myNumber=3,delay=100;
    Handler viewHandler = new Handler();
    public Runnable updateView = new Runnable() 
    { 
         @Override 
         public void run() 
         { 
        	 Logic();
        	 Draw();
             // The runnable reposts with the current delay before raising it, so the second run
             // comes 100 ms after the first and later runs come every 5000 ms.
             viewHandler.postDelayed(updateView, delay);
             delay=5000;
         } 
    }; 
  
     /**
      * Package indices of the three icons currently shown, from left to right; touches read them
      * to choose a package.
      */
     int[] appIndices=new int[]{0,0,0};
    	
    /**
     * Index 0 is empty, and randInt is always called with 1 as the minimum, so it is never drawn.
     */
    String[] packg=new String[]{/*0*/"","com.fenvotec.net.cigarette",/*1*/
    /*2*/"com.fenvotec.net.bombdefuse",/*3*/"com.fenvotec.net.running",/*4*/"com.mmg.net.matches",
    /*5*/"com.fenvotec.net.mycola",/*6*/"com.mmg.net.haircutter",/*7*/"com.fenvotec.net.stungun",
    /*8*/"com.fenvotec.net.handspinner", /*9*/"com.fenvotec.net.loudestairhorn", /*10*/"com.fenvotec.net.a3ddrawing"
    };
    
    SurfaceHolder gHolder = getHolder();
    Paint paint = new Paint();
    Paint titlePaint = new Paint(); 
    Paint bannerPaint;
    float xk,yk;
    public MoreApps(Context context){   
    	 super(context);
    	 
    	 titlePaint.setColor(0xff696969);
      
    	 bannerPaint=new Paint();
      
    	 bannerPaint.setColor(0xfff0fff0);   
        
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point(); 
        display.getSize(size); 
        xk=size.x/(float)WIDTH;
        yk=size.y/(float)HEIGHT;
        // Fixes the surface buffer to the full scaled width and to 300 reference units of height.
        gHolder.setFixedSize(decX(WIDTH),decY(300));
        titlePaint.setTextSize(decX(50));
        }
    //LOGIC==========================   
    private void Logic()
    {
    	
   	 
    }
    //==============================
    //DRAW===========================
    private void Draw()
    {
       // While the surface is not valid nothing is drawn, but the runnable still reschedules
       // itself.
       if (gHolder.getSurface().isValid())
         {   
           canvas=gHolder.lockCanvas();
           // Clearing to transparent first, then filling pale yellow, replaces the whole previous
           // frame.
           canvas.drawColor(0, PorterDuff.Mode.CLEAR);
           canvas.drawColor(0xffffffe0);
           canvas.drawText( "MORE APPLICATIONS",decX(160),decY(40), titlePaint); 
           canvas.drawRect(0, decY(50), decX(WIDTH), decY(300),bannerPaint);
          
           
          
          
           // pick three distinct apps other than this one
           for (int i=0;i<3;i++){
        	  
           // Draws an index from 1 to packg.length-1 and rerolls while it equals myNumber or is
           // still in appIndices. At this point appIndices holds the new picks for earlier slots
           // and the previous redraw's picks for later ones. With nine candidates and at most four
           // excluded, a free index always exists.
           int aps= randInt(1,packg.length-1);
        	   		
           		while(aps==myNumber || appIndices[0]==aps || appIndices[1]==aps || appIndices[2]==aps){
           			aps= randInt(1,packg.length-1);
           		}	
           appIndices[i]=aps;
           
           
           // The icon resource is found by name; for example, index 5 looks up the drawable "ma5".
           string="ma"+appIndices[i];
           resID = getResources().getIdentifier(string, "drawable", getContext().getPackageName());
           bitmap = BitmapFactory.decodeResource(this.getResources(), resID);
           bitmap=scaler(192, 192, bitmap);
           // Icons start at x 50, 300 and 550: 50 units of gap per slot plus 200 units for each
           // earlier icon.
           canvas.drawBitmap(bitmap,decX((i+1)*50+i*200), decY(80), null);
          
          
           bitmap.recycle(); 
         
           }
         
           // Thin grey rules along the top and bottom edges of the icon band.
           canvas.drawRect(0, decY(50), decX(WIDTH), decY(60), titlePaint);
           canvas.drawRect(0, decY(290), decX(WIDTH), decY(300), titlePaint);
             
         
           gHolder.unlockCanvasAndPost(canvas);
         } 
    } 
    //==================================
    @Override // TOUCH EVENT
    public boolean onTouchEvent(MotionEvent event)
    {
     int x = (int)((event.getX())/xk);int y = (int)((event.getY())/yk);
    
     switch(event.getAction() & MotionEvent.ACTION_MASK)
     {
      case MotionEvent.ACTION_DOWN:
    	  // Touches below y 70 pick an icon. x is split into 267-unit columns, so x 400 gives
    	  // 400/267 = 1, the middle icon.
    	  if(y>70) // Applications
    	  {
    		    appN=(x)/267;
    		    ToMarket(packg[appIndices[appN]]);
    	  }
    	      
             break;
     }
     return true;
    }

    //==================================
    
    private void ToMarket(String pac)
    {
    	 // Tries the store app's market URI first. If no activity handles it, the catch opens the
    	 // same details page on the web.
    	 Uri uri = Uri.parse("market://details?id="+pac);
         Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
         goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
         try 
         {
        	 getContext().startActivity(goToMarket);
         }
         catch (ActivityNotFoundException e)
         {
        	 getContext().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+pac)));
         }
    }
    public int randInt(int min, int max) {
        // Both ends are inclusive: randInt(1,10) is nextInt(10)+1, giving 1 through 10.
        return new Random().nextInt((max - min) + 1) + min;
    }
    public void pause()
    {
    // Clearing the pending callbacks stops the redraw cycle until resume posts the runnable again.
    playing = false;
     viewHandler.removeCallbacks(updateView);
    }
     public void resume()
    {
     playing = true;
     viewHandler.post(updateView);
    }
    //SCALE BLOCK    
    private int decX(int xy)
    { 
    	return (int) (xy*xk);
    } 
    private int decY(int xy) 
    { 
    	return (int) (xy*yk);
    } 
    private Bitmap scaler(int xS, int yS, Bitmap bitmapS) 
    { 
    	 return Bitmap.createScaledBitmap(bitmapS, (int)(xk*xS), (int)(yk*yS), true);
    }    
    //====================================
}
