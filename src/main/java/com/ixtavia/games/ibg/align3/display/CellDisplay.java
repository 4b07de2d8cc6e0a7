/*
 * Draws overlays for one board cell on a Canvas: a debug label with the cell id, and a highlight
 * made of a pulsing filled circle with a grey outline.
 */
package com.ixtavia.games.ibg.align3.display;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ixtavia.games.common.GameData;

public class CellDisplay 
{
    int mCellID;
    
    public CellDisplay(int cellID, Resources res)
    {
        mCellID = cellID;
    }

    public void debugShowCellNumber(int cX, int cY, Canvas canvas, Paint paint)
    {
        if( GameData.getDebugLevel() > 101 )
        {
            // show the cell number for diagnosis
            paint.setARGB(255, 0, 0, 0);
            canvas.drawText("Cid " + mCellID, cX, cY, paint);
        }        
    }

    public void highlightCell(Canvas canvas, Rect location, Paint paint) 
    {
        float cX = (location.right + location.left)/2.0F;
        float cY = (location.bottom + location.top)/2.0F;
        // The radius is 80% of half the rect width, and the half-width uses integer division
        // first, so a rect 101 px wide gives 50 * 0.8 = 40.
        float radius = (float)(((location.right - location.left)/2)*0.80);

        // The alpha and red channels pulse over time: t = (millis / 10) % 255 runs from 0 to 254,
        // and |127 - t| falls to 0 and rises again, giving alpha 100..227 and red 50..177, so the
        // colour only changes when the cell is redrawn.
        paint.setStyle(Paint.Style.FILL);

        // selected cell background colour change
        paint.setARGB(100 + Math.abs(127 - (int)((System.currentTimeMillis()/10)%255)), 
                50 + Math.abs(127 -(int)((System.currentTimeMillis()/10)%255)),
                255, 
                50);
        
        canvas.drawCircle(cX, cY, radius, paint);
        
        // draw a stroke around the selected cell
        paint.setStyle(Paint.Style.STROKE);
        // The paint is left in STROKE style with this grey, so a caller that shares it must reset
        // the style and colour before other drawing.
        paint.setStrokeWidth(3);
        paint.setARGB(180,140,140,140);
        canvas.drawCircle(cX, cY, radius, paint);
    }
}
