/*
 * Draws an animated menu background. init records the screen size and prerenders one bitmap of
 * faint ring strokes. drawScreen, the per-frame hook of ThreadedView, then fills the screen green
 * and slides that bitmap sideways over it. Before init, or after stopDrawing clears the flag, a
 * frame is only a gray fill.
 */
package com.ixtavia.games.ibg.align3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.ixtavia.games.common.LogEngine;
import com.ixtavia.games.common.OnGameMessageListener;
import com.ixtavia.games.common.ThreadedView;

public class Align3MenuView extends ThreadedView{
	
	Paint mPaint = new Paint();
	long  mCreateTime = System.currentTimeMillis();
	
	Bitmap mStrokes;
	
	private int mWidth;
	private int mHeight;
	
	/**
	 * Volatile, so a change made by init or stopDrawing is visible to whichever thread calls
	 * drawScreen.
	 */
	private volatile boolean mInitCalled = false;
	
	OnGameMessageListener mGameMessageListener;
	
	public Align3MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	public void init(int pWidth, int pHeight) {
		mWidth   = pWidth;
		mHeight  = pHeight;
		
		createStrokes();
		
		mInitCalled = true;
	}
		
	
	private void createStrokes(){
		int aRadius;
		
		try{
			// The bitmap is made only once and is 1.5 screens wide, so it still covers the screen
			// when slid half a width left. If allocation fails, no strokes are drawn.
			if(null == mStrokes)
				mStrokes = Bitmap.createBitmap((int)Math.floor(1.5 * mWidth), mHeight, Bitmap.Config.ARGB_8888);
		}catch(OutOfMemoryError e){
			mStrokes = null;
		}
		
		if(null != mStrokes){
			Canvas aCanvas = new Canvas(mStrokes);		
			mPaint.setDither(true);
	
			mStrokes.eraseColor(0);
			
			float aPos   =  -mHeight + ((float)Math.random() * 2*mHeight);
			float aPosOut = -(mHeight/4);
	
			mPaint.setARGB(20, 100, 100, 100);
			
			// concentric circles with random spacing and stroke width
			aRadius = 2 * mHeight;
			while(aRadius > 0){
				mPaint.setStyle(Paint.Style.STROKE); 
				mPaint.setStrokeWidth((float)Math.random() * 5);
	            aCanvas.drawCircle(aPos - 10, aPosOut, aRadius, mPaint);
	            aCanvas.drawCircle(aPos,      aPosOut, aRadius, mPaint);
	            // The int compound assignment truncates, so each pass shrinks the radius by 0 to 5
	            // pixels, never grows it, and may redraw the same ring.
	            aRadius -= 5 - (Math.random() * 6);
			}
		}
	}
	


	@Override
	public void drawScreen(Canvas pCanvas) {
		
		pCanvas.drawRGB(200, 200, 200);

        try{
        	Thread.sleep(20);//Speed of painting
        }catch (Exception e){
			LogEngine.logError(getClass().getName() + " exception Thread.sleep(20) " + e.getMessage());
		}
        
        if(mInitCalled)
        	showRandomBg(pCanvas);
	}
	
	private void drawStrokes(Canvas pCanvas){
		if(null != mStrokes){
			long aElapsed = System.currentTimeMillis() - mCreateTime;

			// slide the strokes back and forth, changing direction every 5 seconds
			int aSegment = mWidth/10;
			// Example with width 1000: the segment is 100 and at 2.5 s aStep is 250. In odd
			// five-second windows the step runs backwards, so 6 s gives 500-100=400 and x=-100.
			int  aStep = (int)(((double)aSegment / 1000) * (aElapsed % 5000));
			if(1 == (aElapsed/5000) % 2)
				aStep = aSegment*5 - aStep;
			
			pCanvas.drawBitmap(mStrokes, -(5 *aSegment) + aStep, 0, null);
		}	
	}

	private void showRandomBg(Canvas pCanvas){

		pCanvas.drawRGB(200, 255, 200);
			
		drawStrokes(pCanvas);
	}
	
	public void stopDrawing(){
		mInitCalled = false;
	}
	
}
