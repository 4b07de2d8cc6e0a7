package com.ixtavia.games.ibg.align3.logic;

import com.ixtavia.games.common.LogEngine;

/**
 * 
 * A cell is a particular block on the board on which a piece can be placed.
 * The number of cells are fixed - the way they are connected are also fixed as per game rules
 */
public class CellLogic 
{
    int mCellID;
    /**
     * INVALID_PIECE_ID (-1) marks an empty cell; isEmpty and freeTheCell both depend on this
     * value.
     */
    int mCurrentPieceID;
    
    public CellLogic(int cellID, int currentPieceID)
    {
        mCellID           = cellID;
        mCurrentPieceID   = currentPieceID;
        
        LogEngine.logDebug(getClass().getName() + 
                ".Constructor mCellID: " + 
                mCellID + ", mCurrentPieceID: " + 
                mCurrentPieceID);
    }
    
    
    public int getCurrentPieceID() 
    {
        return mCurrentPieceID;
    }

    public int getCellID() 
    {
        return mCellID;
    }

    /**
     * No range check: any value is stored, and only -1 counts as empty.
     */
    public void setCurrentPieceID(int currentPieceID) 
    {
        mCurrentPieceID = currentPieceID;
    }

    public boolean isEmpty() 
    {
        return GameRules.INVALID_PIECE_ID == mCurrentPieceID;
    }

    public void freeTheCell() 
    {
        mCurrentPieceID = GameRules.INVALID_PIECE_ID;
    }
}
