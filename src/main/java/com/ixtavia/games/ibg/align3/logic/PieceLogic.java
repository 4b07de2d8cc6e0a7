/*
 * Holds one piece's identity, owner and current board cell; the constructor logs all three values
 * through LogEngine at debug level.
 */
package com.ixtavia.games.ibg.align3.logic;

import com.ixtavia.games.common.LogEngine;

public class PieceLogic {
	int mPieceID;
	int mPlayerID;
	private int mCellID;
	
	public PieceLogic(int pieceID, int playerID, int cellID) {
		super();
		mPieceID = pieceID;
		mPlayerID = playerID;
		mCellID = cellID;
		LogEngine.logDebug(this.getClass().getName()+".Constructor "+
						"mPieceID: "+mPieceID+", playerID: "+playerID+", mCellID: "+mCellID);
	}

	public int getPlayerID () {
		return mPlayerID;
	}

	public int getPieceID () {
		return mPieceID;
	}

	/**
	 * This is the only setter here, while the piece and player IDs are package-visible fields
	 * rather than private ones.
	 */
	public void setCellID (int cellID) {
		mCellID = cellID;
	}
	
	public int getCellID () {
		return mCellID;
	}
	
}
