/*
 * Immutable record of one move: which piece goes to which target cell for which player, set once
 * in the constructor and only read afterward.
 */
package com.ixtavia.games.ibg.align3.logic;

public class Move {
    private int mPieceID;
    private int mTargetCellID;
    private int mPlayerID;
	
	public Move (int pieceID, int targetCellID, int playerID) {
		super();
		mPieceID = pieceID;
		mTargetCellID = targetCellID;
		mPlayerID = playerID;
	}
    
    public int getPieceID() {
    	return mPieceID;
    }

    public int getTargetCellID() {
    	return mTargetCellID;
    }
    
    public int getPlayerID() {
    	return mPlayerID;
    }
   
}
