/*
 * Renders one game piece. The constructor decodes the bitmap for the piece id once, drawNormal
 * scales that bitmap into a given rectangle, and drawSelected paints a pulsing circle and outline
 * behind the piece before drawing it. Piece ids 0 to 2 get black stone images and 3 to 5 red ones.
 * When the debug level is above 101, a text label with the piece and user ids can also be drawn.
 */
package com.ixtavia.games.ibg.align3.display;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ixtavia.games.common.GameData;
import com.ixtavia.games.common.LogEngine;
import com.ixtavia.games.ibg.align3.R;

public class PieceDisplay
{
    int         mPieceID;
    int         mUserID;
    Bitmap      mImageNormal;
    
    public PieceDisplay(int pieceID, int userID, Resources res)
    {
        mPieceID      = pieceID;
        mUserID       = userID;

        // The switch maps each piece id to its drawable: 0 to 2 are the black stones and 3 to 5
        // the red stones, matching player 0 and player 1 pieces in GameRules.
        switch( mPieceID )
        {
        case 0:
            mImageNormal = BitmapFactory.decodeResource(res, R.drawable.stone_black_0);
            break;
        case 1:
            mImageNormal = BitmapFactory.decodeResource(res, R.drawable.stone_black_1);
            break;
        case 2:
            mImageNormal = BitmapFactory.decodeResource(res, R.drawable.stone_black_2);
            break;
        case 3:
            mImageNormal = BitmapFactory.decodeResource(res, R.drawable.stone_red_0);
            break;
        case 4:
            mImageNormal = BitmapFactory.decodeResource(res, R.drawable.stone_red_1);
            break;
        case 5:
            mImageNormal = BitmapFactory.decodeResource(res, R.drawable.stone_red_2);
            break;
        // Any other id is only logged, and mImageNormal stays null, so each later drawNormal call
        // logs an error instead of drawing.
        default:
            LogEngine.logError(getClass().getName() + " constructor invalid mPieceID " + mPieceID);
            break;
        }
    }

    public void debugShowPieceNumber(int cX, int cY, Canvas canvas, Paint paint)
    {
        // Unlike the cell label, this label uses the paint exactly as passed, so its colour and
        // style are whatever the caller left set.
        if( GameData.getDebugLevel() > 101 )
        {
            // show the piece and user numbers for diagnosis
            canvas.drawText("pc " + mPieceID + "u " + mUserID, cX, cY, paint);
        }        
    }
    
    public void drawNormal(Canvas canvas, Rect pieceRect)
    {
        if( null == mImageNormal )
        {
            LogEngine.logError(getClass().getName() + ".drawNormal mImageNormal is null");
        }
        else
        {
            // A null source rect draws the whole bitmap scaled to fill pieceRect, without keeping
            // its aspect ratio.
            canvas.drawBitmap(mImageNormal, null, pieceRect, null);
        }
    }
    
    public void drawSelected(Canvas canvas, Rect pieceRect, Paint paint)
    {
        float cX = (pieceRect.right + pieceRect.left)/2.0F;
        float cY = (pieceRect.bottom + pieceRect.top)/2.0F;
        // The radius is 90% of the integer half-width, slightly larger than the cell highlight;
        // for example, a width of 60 gives 30 * 0.9 = 27.
        float radius = (float)(((pieceRect.right - pieceRect.left)/2)*0.90);

        // The fill uses the same time-based cycle as the cell highlight: alpha 100..227 and red
        // 50..177, driven by |127 - (millis / 10) % 255|.
        paint.setStyle(Paint.Style.FILL);

        // selected cell background colour change
        paint.setARGB(100 + Math.abs(127 - (int)((System.currentTimeMillis()/10)%255)), 
                50 + Math.abs(127 -(int)((System.currentTimeMillis()/10)%255)),
                255, 
                50);
        
        canvas.drawCircle(cX, cY, radius, paint);
        
        // draw a stroke around the selected cell
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setARGB(180,140,140,140);
        // The grey outline is drawn before the bitmap, so the piece image sits on top of both
        // circles.
        canvas.drawCircle(cX, cY, radius, paint);
        
        // draw the piece on the selected cell
        drawNormal(canvas, pieceRect);
    }
}
