/*
 * Draws a two-player board game and handles its touch input: pieces are dragged between connected
 * cells of a 3x3 grid and two rows of home cells, and game messages are posted back to a host
 * listener. init() must run first. It stores the GameData, builds the display objects and sets up
 * RectMapper's scaling from layout coordinates to the screen, and only then sets mInitCalled so
 * drawScreen() paints. Each frame paints the background, a sliding strokes bitmap, the board, the
 * pieces, a game-over line and move highlights. onTouch routes events to touchStart, touchMove and
 * touchUp, which read and change GameData under a lock on this view; drawing the pieces takes the
 * same lock.
 */
package com.ixtavia.games.ibg.align3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixtavia.games.common.GameData;
import com.ixtavia.games.common.LogEngine;
import com.ixtavia.games.common.OnGameMessageListener;
import com.ixtavia.games.common.ThreadedView;
import com.ixtavia.games.ibg.align3.display.CellDisplay;
import com.ixtavia.games.ibg.align3.display.PieceDisplay;
import com.ixtavia.games.ibg.align3.logic.GameRules;
import com.ixtavia.games.ibg.align3.logic.TimeManager;

public class Align3GameView extends ThreadedView implements View.OnTouchListener {
	/**
	 * Side length of a piece or cell square in layout coordinates, before RectMapper scales it to
	 * the screen.
	 */
	private static final int PIECE_SIZE = 90;
	/**
	 * The board bitmap is a BOARD_WIDTH square whose corner is at (BOARD_LEFT, BOARD_TOP) in
	 * layout coordinates.
	 */
	private static final int BOARD_LEFT = 20;
	private static final int BOARD_TOP = 110;
	private static final int BOARD_WIDTH = 450;
	
	/**
	 * During a drag, the finger must move at least this far on one axis, in screen pixels, before
	 * the moving piece is shifted.
	 */
	private static final float PIECE_MOVE_MIN_DISTANCE = 1.0F;
	private int mWidth, mHeight;
	Bitmap mStrokes;
	/**
	 * Base background color. drawBGColor subtracts mROffset and mGOffset from it, and those
	 * offsets sweep back and forth between 0 and mROffsetMax or mGOffsetMax.
	 */
	int mR, mG, mB;
	int mGOffset, mROffset;
	int mGOffsetMax = 50, mROffsetMax = 20;
	boolean mGOffsetIncrease, mROffsetIncrease;
	long mLastUIThreadUpdateTime;//last time the UI thread items were updated.
	Bitmap mBoardBitmap;
	/**
	 * Start of the stroke animation clock; drawStrokes places the strokes bitmap from the time
	 * elapsed since this moment.
	 */
	long mCreateTime = System.currentTimeMillis();
	
	private RectMapper mRectMapper;
	private GameData mGameData;

	private PieceDisplay[] mPieceDisplayList;
	private CellDisplay[] mCellDisplayList;
	private debug mDebug = new debug();
	Paint mPaint = new Paint();
	/**
	 * RectMapper computes these on first use and reuses them afterwards.
	 */
	Rect mBoardRect = null;
	Rect mResultRect = null;
	
	/**
	 * Set by initResolutionMappingParams(): mScaleFactor is the uniform scale from layout to
	 * screen, and mBoxOffset is the centering offset, added to x when mOffsetXFlag is true and to
	 * y otherwise.
	 */
	private int mBoxOffset;
	double mScaleFactor;
	private double mScaleY;
	private double mScaleX;
	private boolean mOffsetXFlag;
	
	/** drawScreen() draws only while this is true. */
	private volatile boolean mInitCalled = false;
	/****** CONSTRUCTOR ********************/

	public Align3GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	/**
	 * Red is picked in [50,255) and green and blue in [150,255). Subtracting the largest offsets
	 * (20 for red, 50 for green) therefore leaves red at 30 or more and green at 100 or more.
	 */
	private void randomBGColorInit(){
		mR = (int)(Math.random()*(255-50)) + 50;
		mG = (int)(Math.random()*(255-150)) + 150;
		mB = (int)(Math.random()*(255-150)) + 150;
		mGOffset = 0;
		mGOffsetIncrease = true;
		
		mROffset = 0;
		mROffsetIncrease = true;
	}

	
	/* After stopDrawing is called, drawScreen() draws nothing until init() is called again.
	 * This avoids drawing with bitmaps that may have been recycled.
	 */
	
	public void stopDrawing(){
		mInitCalled = false;
	}
	
	@Override
	public void drawScreen(Canvas canvas) {
		try{
			// The 20 ms pause per frame keeps drawing to at most about 50 frames per second.
			Thread.sleep(20);
		}catch(Exception e){
			LogEngine.logError(this.getClass().getName() + " exception Thread.sleep(20) " + e.getMessage());
		}
		
		// The calls below paint in layer order, each over the ones before it: pieces lie over the
		// board, and the game-over line and highlights lie over the pieces.
		if(mInitCalled){
			drawBGColor(canvas);
			
			drawStrokes(canvas);
			
			drawBoard(canvas);
			
			drawPieces(canvas);
			
			if(mGameData.isGameOver())
				drawGameOverExtras(canvas);

			highlightPossibleTargetCells(canvas);
			mDebug.debugShowCellRects(canvas);
			// The host's UI refresh is requested at most once per TimeManager.UI_UPDATE_INTERVAL
			// rather than on every frame.
			if((System.currentTimeMillis() - mLastUIThreadUpdateTime) > TimeManager.UI_UPDATE_INTERVAL)
				updateUIThreadItems();
		}
	}
	
	/**
	 * Dims the result area with a translucent rounded rectangle, then draws a pulsing line through
	 * three of the current player's pieces. On game over moveSelectedPiece does not pass the turn,
	 * so these are the pieces of the player who moved last.
	 */
	private void drawGameOverExtras(Canvas canvas){
		GradientDrawable drawable = new GradientDrawable();
		drawable.setBounds(mRectMapper.getResultRect());
		drawable.setAlpha(150);
		drawable.setCornerRadius(15);
		drawable.setColor(Color.rgb(100, 100, 100));
		
		int currPlayerID = mGameData.getCurrentPlayerID();
		// The current player's pieces have consecutive ids starting at playerID *
		// PIECE_COUNT_PER_USER, the same split isCurrentPlayersPiece uses.
		int cell1 = mGameData.getCellIDForPieceID((currPlayerID*GameRules.PIECE_COUNT_PER_USER));
		int cell2 = mGameData.getCellIDForPieceID((currPlayerID*GameRules.PIECE_COUNT_PER_USER)+1);
		int cell3 = mGameData.getCellIDForPieceID((currPlayerID*GameRules.PIECE_COUNT_PER_USER)+2);
		
		drawable.draw(canvas);
		
		// Three compare-and-swap steps sort the cell ids ascending, so the line runs from the
		// lowest to the highest id. Example: (7, 1, 4) becomes (1, 7, 4), then (1, 4, 7).
		if(cell1 > cell2){int temp = cell1; cell1 = cell2; cell2 = temp;}
		if(cell2 > cell3){int temp = cell3; cell3 = cell2; cell2 = temp;}
		if(cell1 > cell2){int temp = cell1; cell1 = cell2; cell2 = temp;}

		Rect rc1 = mRectMapper.getCellRect(cell1);
		Rect rc3 = mRectMapper.getCellRect(cell3);
		
		// mPaint is locked while its settings change; createStrokes takes the same lock.
		synchronized (mPaint) {
			// Alpha and green follow a triangle wave with a 2550 ms cycle. With k = (time / 10) %
			// 255, alpha is 100 + abs(127 - k) and green is 50 + abs(127 - k). Example: k = 0
			// gives 227 and 177, and k = 127 gives 100 and 50.
			mPaint.setARGB(100 + Math.abs(127 - (int)((System.currentTimeMillis() / 10)%255))
							, Math.abs(127 - (int)((System.currentTimeMillis() / 10)%255)) + 50, 255, 50);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeWidth(20);
			canvas.drawLine(mRectMapper.getXForRect(rc1), mRectMapper.getYForRect(rc1), mRectMapper.getXForRect(rc3), mRectMapper.getYForRect(rc3), mPaint);
			// A thin, fainter line drawn over the wide one, in the same hue.
			mPaint.setStrokeWidth(2);
			mPaint.setAlpha(100);
			canvas.drawLine(mRectMapper.getXForRect(rc1), mRectMapper.getYForRect(rc1), mRectMapper.getXForRect(rc3), mRectMapper.getYForRect(rc3), mPaint);
		}
	}
	
	/**
	 * While a piece is being dragged, highlights each empty cell that is connected to the piece's
	 * current cell, i.e. its possible drop targets.
	 */
	private void highlightPossibleTargetCells(Canvas canvas){
		synchronized (Align3GameView.this) {
			if(mGameData.isPieceSelectedForMove()){
				int movePieceID = mGameData.getSelectedPieceID();
				int shiftFromCellID = mGameData.getCellIDForPieceID(movePieceID);

				for(int cellID = 0; cellID < GameRules.PLAYING_CELL_COUNT; cellID++){
					if(GameRules.isConnectedCells(shiftFromCellID, cellID)){
						if(mGameData.isCellEmpty(cellID))
							mCellDisplayList[cellID].highlightCell(canvas, mRectMapper.getCellRect(cellID), mPaint);
					}
				}
			}
		}
	}
	
	private void drawPieces(Canvas canvas){
		// Pieces are drawn in id order, so a higher id covers a lower one where rects overlap. The
		// dragged piece is skipped in the loop and drawn last at its moving rect, so it stays on
		// top.
		synchronized (Align3GameView.this) {
			for(int pieceID = 0; pieceID < GameRules.PIECE_COUNT; pieceID++){
				if(!mGameData.isPieceSelectedForMove(pieceID)){
					Rect pieceRect = mRectMapper.getCellRect(mGameData.getCellIDForPieceID(pieceID));
					mPieceDisplayList[pieceID].drawNormal(canvas, pieceRect);
					mPieceDisplayList[pieceID].debugShowPieceNumber((pieceRect.left), (pieceRect.top+20), canvas, mPaint);
				}
			}
			if(mGameData.isPieceSelectedForMove()){
				Rect movingPieceRect = mGameData.getMovingPieceRect();
				mPieceDisplayList[mGameData.getSelectedPieceID()].drawSelected(canvas, movingPieceRect, mPaint);
				mPieceDisplayList[mGameData.getSelectedPieceID()].debugShowPieceNumber((movingPieceRect.left), (movingPieceRect.top+20), canvas, mPaint);
			}
		}
	}

	private void drawBoard(Canvas canvas){
		canvas.drawBitmap(mBoardBitmap, null, mRectMapper.getBoardRect(), null);
	}
	
	private void drawBGColor(Canvas canvas){
		// Each frame steps both offsets by one and reverses direction at the ends. Green darkens
		// by up to mGOffsetMax and back over about 100 frames; red darkens by up to mROffsetMax.
		canvas.drawRGB(mR-mROffset, mG-mGOffset, mB);
	
		if(mGOffsetIncrease){
			mGOffset++;
			// An overshoot past the maximum is undone at once, so the offset stays within
			// 0..mGOffsetMax.
			if(mGOffset > mGOffsetMax){
				mGOffsetIncrease = false;
				mGOffset--;
			}
		}else{
			mGOffset--;
			if(mGOffset < 0){
				mGOffsetIncrease = true;
				mGOffset++;
			}
		}

		if(mROffsetIncrease){
			mROffset++;
			if(mROffset > mROffsetMax){
				mROffsetIncrease = false;
				mROffset--;
			}
		}else{
			mROffset--;
			if(mROffset < 0){
				mROffsetIncrease = true;
				mROffset++;
			}
		}
	}

	private void updateUIThreadItems(){
		// The timestamp is set before posting, so the next frame's interval check counts from now
		// even before the UI thread runs the message.
		mLastUIThreadUpdateTime = System.currentTimeMillis();
		// post() runs the listener call on the UI thread rather than on the thread that calls
		// drawScreen.
		post(new Runnable() {
			
			@Override
			public void run() {
				//ask the host to update its UI items
				if(mGameMessageListener != null)
					mGameMessageListener.onGameMessage(OnGameMessageListener.MESSAGE_TYPE.UPDATE_UI_ITEMS, null);
			}
		});
	}

	private void createStrokes(){
		try {  // We must be careful because at times we may face out of memory errors while creation of bitmap
			// The bitmap is created only once and reused by later init() calls. It is 1.5 times
			// the screen width, so drawStrokes can shift it left by up to half a width and it
			// still covers the screen.
			if(mStrokes == null)
				mStrokes = Bitmap.createBitmap((int)(Math.floor(mWidth*1.5)), mHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			// With no bitmap, drawStrokes skips the strokes layer.
			mStrokes = null;
		}
		
		if(mStrokes != null){
			Canvas canvas = new Canvas(mStrokes);
			
			mPaint.setDither(true);

			// The bitmap is cleared because a reused bitmap still holds the circles from an
			// earlier call.
			mStrokes.eraseColor(Color.TRANSPARENT);
			
			// All circles share one center: x is random in [-height, height) and y is a quarter
			// height above the top edge, so mostly arcs reach into view.
			float outCircleX = -mHeight + (float)Math.random()* (mHeight*2);
			float outCircleY = -(mHeight/4);

			int rad = mHeight*2;
			
			// Each step lowers the radius by a random amount in (-1, 5], about 2 on average, so it
			// may briefly grow; the loop ends once the radius reaches zero. Each step draws two
			// faint circles 10 px apart horizontally.
			for(; rad > 0; rad = (int) (rad-(5-(Math.random()*6)))){
				synchronized (mPaint) {
					mPaint.setStyle(Paint.Style.STROKE);
					mPaint.setStrokeWidth(((float)Math.random())*5);
					mPaint.setARGB(20, 100, 100, 100);
					canvas.drawCircle(outCircleX -10, outCircleY, rad, mPaint);
					mPaint.setARGB(20, 100, 100, 100);
					canvas.drawCircle(outCircleX, outCircleY, rad, mPaint);
				}
			}
		}
	}
	
	private void drawStrokes(Canvas canvas){
		if(mStrokes != null){
			long currentTime = System.currentTimeMillis();
			long timeDiff = currentTime - mCreateTime;
			
			
			// The bitmap slides across 5 * xMax, about half the screen width, in 5 s and back over
			// the next 5 s. Example with width 480: xMax is 48; at 2500 ms the offset is 0.048 *
			// 2500 = 120, so x = -240 + 120 = -120.
			int xMax = mWidth/10;
			int xOffsetToDraw =  (int)(timeDiff%5000);
			xOffsetToDraw = (int)((((double)xMax)/1000)*xOffsetToDraw);
			int direction = (int) (timeDiff/5000);
			
			// In odd 5-second periods the offset runs backwards, so the motion reverses instead of
			// jumping back to the start.
			if(1 == direction%2){
				xOffsetToDraw = ((xMax*5) - xOffsetToDraw);
			}
			
			int x = (-xMax*5) + xOffsetToDraw;
			canvas.drawBitmap(mStrokes, x, 0, null);
		}
	}


	/**
	 * Selects a piece only if it belongs to the player to move. Touching empty space or an
	 * opponent's piece selects nothing, and touchUp then answers with the wrong-click warning.
	 */
	private void touchStart(float x, float y) {
		synchronized (Align3GameView.this) {
			int touchedPieceID = getTouchedPieceID(x, y);
			
			//no piece found, ignore the touch operations
			if(-1 != touchedPieceID){
				if(isCurrentPlayersPiece(touchedPieceID)){
					//CASE selected piece for the player
					selectPiece(touchedPieceID);
				}else{
					//CASE selected wrong piece for the player
					//consider as selected no pieces
				}
			}else{
				//CASE selected no pieces
				//No actions needed
			}
		}
	}

	private void selectPiece(int touchedPieceID){
		// The piece's current cell rect is passed as the starting rect of the drag.
		Rect selectedPieceRect = mRectMapper.getCellRect(mGameData.getCellIDForPieceID(touchedPieceID));
		mGameData.selectPieceForMove(touchedPieceID, selectedPieceRect);
	}

	private void showWrongClickWarning() {
		post(new Runnable() {
			
			@Override
			public void run() {
				if(mGameMessageListener != null)
					mGameMessageListener.onGameMessage(OnGameMessageListener.MESSAGE_TYPE.CLICK_ON_A_PIECE_TO_SEE_POSSIBLE_MOVE, null);
			}
		});
		
		smallWarningVibration();
	}
	
	/**
	 * Player 0 owns ids 0..PIECE_COUNT_PER_USER-1, and player 1 owns
	 * PIECE_COUNT_PER_USER..PIECE_COUNT-1. Any other player id or piece id yields false.
	 */
	private boolean isCurrentPlayersPiece(int touchedPieceID){
		boolean isCurrentPlayersPiece = false;
		
		if((0 == mGameData.getCurrentPlayerID()) && touchedPieceID < GameRules.PIECE_COUNT_PER_USER){
			isCurrentPlayersPiece = true;
		}else if((1 == mGameData.getCurrentPlayerID()) && touchedPieceID >=GameRules.PIECE_COUNT_PER_USER && touchedPieceID < GameRules.PIECE_COUNT){
			isCurrentPlayersPiece = true;
		}
		
		return isCurrentPlayersPiece;
	}
	
	/** calculate the id of the piece under the given touched coordinates */
	private int getTouchedPieceID(float x, float y){
		synchronized (Align3GameView.this) {
			int touchedPieceID = -1;
			// The touch point becomes a zero-size rect. Rect.intersects compares strictly, so a
			// touch exactly on a piece's edge does not hit it.
			Rect touchedRect = new Rect((int)x, (int)y, (int)x, (int)y);
			
			// Searching from the highest id matches the draw order in drawPieces, so where home
			// cells overlap, the piece shown on top is the one picked.
			for(int i = mPieceDisplayList.length-1; i>=0; i--){
				Rect pieceRect = mRectMapper.getCellRect(mGameData.getCellIDForPieceID(i));
	
				if(Rect.intersects(pieceRect, touchedRect)){
					touchedPieceID = i;
					break;
				}
			}
	
			return touchedPieceID;
		}
	}

	private int getTouchedCellID(float x, float y){
		synchronized (Align3GameView.this) {
			int touchedCellID = -1;
			Rect touchedRect = new Rect((int)x, (int)y, (int)x, (int)y);
			
			// The lowest id wins where cells overlap. Example in layout coordinates: x 100 on the
			// home row lies in both cell 9 (40..130) and cell 10 (85..175), and resolves to 9.
			for(int cellID = 0; cellID < mCellDisplayList.length; cellID++){
				Rect cellRect = mRectMapper.getCellRect(cellID);
	
				if(Rect.intersects(cellRect, touchedRect)){
					touchedCellID = cellID;
					break;
				}
			}
	
			return touchedCellID;
		}
	}

	private void touchMove(float x, float y) {
		synchronized (Align3GameView.this) {
			// Shifts the dragged rect by the full delta between the finger and the position
			// GameData reports for the moving piece, ignoring moves smaller than
			// PIECE_MOVE_MIN_DISTANCE.
			if(mGameData.isPieceSelectedForMove()){
				float curX = mGameData.getMovingPieceX();
				float curY = mGameData.getMovingPieceY();
				float dx = Math.abs(x - curX);
				float dy = Math.abs(y - curY);
				
				if (dx >= PIECE_MOVE_MIN_DISTANCE || dy >= PIECE_MOVE_MIN_DISTANCE) {
					mGameData.offsetMovingPieceRect((int)(x - curX), (int)(y - curY));
				}
			}
		}
	}

	private void touchUp(float x, float y) {
		synchronized (Align3GameView.this) {
			int touchedCellID = getTouchedCellID(x, y);
	
			if(mGameData.isPieceSelectedForMove()){
				// Rect of the piece's own cell, used to snap the piece back when the drop is
				// refused.
				Rect oldPieceRect = mRectMapper.getCellRect(mGameData.getSelectedPieceCellID());
				
				/** moving between the current player's own home cells is not allowed */
				if(	isCurrentPlayersHomeCell(touchedCellID) && 
						isCurrentPlayersHomeCell(mGameData.getSelectedPieceCellID())) {
					//Set Back to original position
					mGameData.setMovingPieceRect(oldPieceRect);
				}else{		
					// -1 means the drop point lies inside no cell rect.
					if(-1 != touchedCellID){
						if (GameRules.isConnectedCells(mGameData.getSelectedPieceCellID(), touchedCellID) && 
								mGameData.isCellEmpty(touchedCellID)){
							moveSelectedPiece(touchedCellID);
						}else{
							/*
							Dropped over a cell that is not connected or not empty.
							ACTION : Set piece back to orig. cell, and warn unless the cell
							holds one of the current player's own pieces.
							*/
							
							//Set Back to original position
							mGameData.setMovingPieceRect(oldPieceRect);
							
							// Dropping onto one of the player's own pieces snaps back without
							// vibration. Dropping onto an opponent's piece or onto an unreachable
							// empty cell also vibrates.
							if(-1 != mGameData.getPieceIDForCellID(touchedCellID)){
								if(isCurrentPlayersPiece(mGameData.getPieceIDForCellID(touchedCellID))){
									//No actions needed
								}else{
									showInvalidMoveWarning();
								}
							}else{
								//You could have done better than this...try again
								showInvalidMoveWarning();
							}
						}
					}else {
						/*
						Dropped outside every cell: move to the nearest board cell if it is
						connected and empty, otherwise set piece back to orig. cell.
						*/
						int nearestCellID = getNearestCellID(x, y);
						
						if(GameRules.isConnectedCells(mGameData.getSelectedPieceCellID(), nearestCellID) && 
								mGameData.isCellEmpty(nearestCellID)){
							moveSelectedPiece(nearestCellID);
						}else{
							//Nearest cell not connected. Set Back to original position
							mGameData.setMovingPieceRect(oldPieceRect);
							// The nearest cell is the piece's own cell, so the drop landed close
							// to where it started and no warning is given.
							if(nearestCellID == mGameData.getSelectedPieceCellID()){
								//Its all due to out of focus press.
							}else{
								showInvalidMoveWarning();
							}
						}
					}
				}
			}else{
				//NO piece selection done previously.
				showWrongClickWarning();
			}
		}
	}

	private boolean isCurrentPlayersHomeCell(int cellID){
		boolean isTrue = false;
		
		// Home cells have fixed ids: 9-11 for player 0 and 12-14 for player 1, the two three-cell
		// groups at layout y 540.
		if(0 == mGameData.getCurrentPlayerID() &&
				cellID >= 9 &&
				cellID < 12){
			isTrue = true;
		}else if(1 == mGameData.getCurrentPlayerID() &&
				cellID >= 12 &&
				cellID < 15){
			isTrue = true;
		}
		
		return isTrue;
	}
	
	private void showInvalidMoveWarning() {
		smallWarningVibration();
	}
	
	private void smallWarningVibration(){
		try {
			// Vibrates for 60 ms. Any failure to get or use the vibrator is only logged, so a
			// warning never interrupts touch handling.
			Vibrator vibrationService = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
			if(vibrationService != null){
				vibrationService.vibrate(60);
			}
		} catch (Exception e) {
			LogEngine.logError(this.getClass().getName() + ".showInvalidMoveWarning " + e.getMessage());
		}
	}
	
	private void moveSelectedPiece(int selectedCellID){
		synchronized (Align3GameView.this) {
			// A cell id of -1 or no active selection leaves nothing to move; the case is only
			// logged.
			if(-1 != selectedCellID && mGameData.isPieceSelectedForMove()){
				mGameData.movePiece(mGameData.getSelectedPieceID(), selectedCellID);
				// Releasing the selection makes drawPieces draw the piece at its new cell instead
				// of at the moving rect.
				mGameData.freeSelectedPieceForMove();

				SoundVibeEffects.moveSoundVibeEffects(getContext());
				
				// On game over the turn is not passed, so getCurrentPlayerID() still names the
				// player who just moved, which drawGameOverExtras relies on. The GAME_OVER message
				// is posted to the UI thread.
				if(mGameData.isGameOver()){
					post(new Runnable() {
						
						@Override
						public void run() {
							if(mGameMessageListener != null)
								mGameMessageListener.onGameMessage(OnGameMessageListener.MESSAGE_TYPE.GAME_OVER, null);
						}
					});
				}else{
					mGameData.gotoNextPlayer();
				}
			}else{
				LogEngine.logError(this.getClass().getName() + "invalid selectedCellID "+selectedCellID + " or mPieceSelectedForMove is null");
			}
		}
	}
	
	/**
	 * Uses the Euclidean distance from the point to each playing cell's center. A nearestDistance
	 * of -1 means no cell has been checked yet, and the strict comparison keeps the lower id on a
	 * tie. Returns -1 only if there are no playing cells.
	 */
	private int getNearestCellID(float x, float y){
		int nearestCell = -1;
		float nearestDistance = -1;
		
		for(int i = 0; i < GameRules.PLAYING_CELL_COUNT; i++){
			Rect eachRect = mRectMapper.getCellRect(i);
			float dx = Math.abs(x - mRectMapper.getXForRect(eachRect));
			float dy = Math.abs(y - mRectMapper.getYForRect(eachRect));
			float eachDistance = (float) Math.sqrt((dx*dx) + (dy*dy));
			
			if(-1 == nearestDistance){
				nearestCell = i;
				nearestDistance = eachDistance;
			}else{
				if(eachDistance < nearestDistance){
					nearestCell = i;
					nearestDistance = eachDistance;
				}
			}
		}
		
		return nearestCell;
	}
	
	//*********** Handling Touch Events **********************//

	// when ACTION_DOWN start touch according to the x,y values
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches are handled only in WAITING_FOR_MOVE, and actions other than DOWN, MOVE and UP
		// are ignored.
		if(GameRules.GAME_STATE.WAITING_FOR_MOVE == mGameData.getGameState()){
			float x= event.getX();
			float y = event.getY();
			
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchStart(x, y);
					break;
				case MotionEvent.ACTION_MOVE:
					touchMove(x, y);
					break;
				case MotionEvent.ACTION_UP:
					touchUp(x, y);
					break;
			}
		}
		// Returning true consumes ACTION_DOWN, so the view keeps receiving the MOVE and UP events
		// of the same gesture, even when the state check skipped handling.
		return true;
	}
	
	
	/**
	 * Must run before any drawing. RectMapper scaling and createStrokes read mWidth and mHeight,
	 * so the sizes are stored first, and mInitCalled is set last so drawScreen never sees half-set
	 * fields.
	 */
	public void init(int width, int height, GameData gameData){
		mGameData = gameData;
		mWidth = width;
		mHeight = height;
		Resources res = getResources();
		
		initPieceDisplayList(res);
		initCellDisplayList(res);

		setOnTouchListener(this);
		mRectMapper = new RectMapper();
		mRectMapper.initResolutionMappingParams();
		randomBGColorInit();
		createStrokes();
		mBoardBitmap = BitmapFactory.decodeResource(res, R.drawable.board);
		
		mInitCalled = true;
	}
	
	public void releaseOnTouchListener(){
		setOnTouchListener(null);
	}
	
	private void initPieceDisplayList(Resources res){
		// Built only once; later init() calls reuse it. Index i fills both slot i (player 0) and
		// slot i + PIECE_COUNT_PER_USER (player 1), the same id split that isCurrentPlayersPiece
		// uses.
		if(null == mPieceDisplayList){
			mPieceDisplayList = new PieceDisplay[GameRules.PIECE_COUNT]; 
			for(int pieceID = 0; pieceID < GameRules.PIECE_COUNT_PER_USER; pieceID++){
				mPieceDisplayList[pieceID] = new PieceDisplay(pieceID, 0, res);
				mPieceDisplayList[pieceID+GameRules.PIECE_COUNT_PER_USER] = new PieceDisplay(pieceID+GameRules.PIECE_COUNT_PER_USER, 1, res);
			}
		}
	}
	
	private void initCellDisplayList(Resources res){
		if(null == mCellDisplayList){
			// One display per playing cell plus one per piece, created once.
			mCellDisplayList = new CellDisplay[GameRules.PLAYING_CELL_COUNT + GameRules.PIECE_COUNT]; 
			for(int cellID = 0; cellID < mCellDisplayList.length; cellID++){
				if(cellID < GameRules.PLAYING_CELL_COUNT){
					mCellDisplayList[cellID] = new CellDisplay(cellID, res);
				}else{
					mCellDisplayList[cellID] = new CellDisplay(cellID, res);
				}
			}
		}
	}


	/**
	 * Converts fixed layout coordinates into screen rects, using the scale and offset that
	 * initResolutionMappingParams sets during init().
	 */
	class RectMapper{
		private Rect getBoardRect(){
			if(null == mBoardRect){
				mBoardRect = scaleRectToFitScreen(new Rect(BOARD_LEFT,
						BOARD_TOP,
						(BOARD_LEFT + BOARD_WIDTH),
						(BOARD_TOP + BOARD_WIDTH)));
			}
			return mBoardRect;
		}
		
		public Rect getScreenRect(){
			return new Rect(0, 0, mWidth, mHeight);
		}
		
		public Rect getResultRect(){
			if(null == mResultRect){
				// The same square as the board, but with its left edge at x 15 instead of
				// BOARD_LEFT.
				int xOffset = 15;
				mResultRect = scaleRectToFitScreen(new Rect(xOffset, BOARD_TOP, xOffset+BOARD_WIDTH, (BOARD_TOP + BOARD_WIDTH)));
			}
			return mResultRect;
		}
	
		public float getXForRect(Rect cellRect){
			// The sum is divided as integers before conversion to float, so an odd sum rounds
			// down. Example: left 10 and right 15 give 12.0.
			return (cellRect.left + cellRect.right) / 2;
		}
		
		public float getYForRect(Rect cellRect){
			return (cellRect.top + cellRect.bottom) / 2;
		}
		
		/**
		 * Returns the screen rect of the given cell, or null for an unknown cell id.
		 */
		private Rect getCellRect(int cellID){
			Rect cellRect = null;
	
			// Cells 0-8 form a 3x3 grid, with columns at x 45, 195 and 348 and rows at y 135, 281
			// and 431. Cells 9-14 form a row at y 540. Each cell is a PIECE_SIZE square, scaled
			// anew on every call.
			switch(cellID){
			
				case 0:
					cellRect = scaleRectToFitScreen(getPieceRectForXY(45, 135));
					break;
				case 1:
					cellRect = scaleRectToFitScreen(getPieceRectForXY(195, 135));
					break;
				case 2:
					cellRect = scaleRectToFitScreen(getPieceRectForXY(348, 135));
					break;
				case 3:
					cellRect = scaleRectToFitScreen(getPieceRectForXY(45, 281));
					break;
				case 4:
					cellRect = scaleRectToFitScreen(getPieceRectForXY(195, 281));
					break;
				case 5:
					cellRect = scaleRectToFitScreen(getPieceRectForXY(348, 281));
					break;
				case 6:
					cellRect = scaleRectToFitScreen(getPieceRectForXY(45, 431));
					break;
				case 7:
					cellRect = scaleRectToFitScreen(getPieceRectForXY(195, 431));
					break;
				case 8:
					cellRect = scaleRectToFitScreen(getPieceRectForXY(348, 431));
					break;
				case 9:			
					cellRect = scaleRectToFitScreen(getPieceRectForXY(40, 540));
					break;
				case 10:
					cellRect = scaleRectToFitScreen(getPieceRectForXY(85, 540));
					break;
				case 11:
					cellRect = scaleRectToFitScreen(getPieceRectForXY(130, 540));
					break;
				case 12:
					cellRect = scaleRectToFitScreen(getPieceRectForXY(260, 540));
					break;
				case 13:
					cellRect = scaleRectToFitScreen(getPieceRectForXY(305, 540));
					break;
				case 14:
					cellRect = scaleRectToFitScreen(getPieceRectForXY(350, 540));
					break;

			}
			return cellRect;
		}
	
		/**
		 * Maps a rect from the 480x800 game layout to the screen resolution,
		 * using the parameters set by initResolutionMappingParams().
		 */
		private Rect scaleRectToFitScreen(Rect rectToScale){
			Rect rectTemp;
			
			// Both axes use the same mScaleFactor, so the layout keeps its aspect ratio; only the
			// axis with leftover space gets mBoxOffset.
			if(mOffsetXFlag){
				rectTemp = new Rect(
						(mBoxOffset + ((int) Math.round(mScaleFactor*rectToScale.left))),
						((int) Math.round(mScaleFactor*rectToScale.top)),           			     	
						(mBoxOffset + ((int) Math.round(mScaleFactor*rectToScale.right))),
						((int) Math.round(mScaleFactor*rectToScale.bottom)));
			}else{
				rectTemp = new Rect(
						((int) Math.round(mScaleFactor*rectToScale.left)),
						(mBoxOffset + ((int) Math.round(mScaleFactor*rectToScale.top))),           			     	
						((int) Math.round(mScaleFactor*rectToScale.right)),
						(mBoxOffset + ((int) Math.round(mScaleFactor*rectToScale.bottom))));
			}
			return rectTemp;
		}
		
		private Rect getPieceRectForXY(int x, int y){
			return new Rect(x, y, (PIECE_SIZE + x), (PIECE_SIZE + y));
		}
		
		private void initResolutionMappingParams(){
			
			/*
			 * Use the smaller of the two scales so the whole game area fits the screen,
			 * and center it along the other axis with mBoxOffset.
			 */
			
			
			int xDiff = 0, yDiff = 0;
			
			// Example with a reference size of W x H: a screen 2W wide and 1.5H tall gives scales
			// of 2 and 1.5. The smaller, 1.5, is used, so xDiff is 2W - 1.5W = 0.5W, and
			// mBoxOffset of 0.25W shifts every rect right to center it.
			mScaleY = mHeight / GameData.REFERENCE_HEIGHT;
			mScaleX = mWidth / GameData.REFERENCE_WIDTH;

			if(mScaleX > mScaleY){
				mScaleFactor = mScaleY;
				xDiff = mWidth - (int)Math.round(mScaleFactor * GameData.REFERENCE_WIDTH);
				mBoxOffset = xDiff/2;
				mOffsetXFlag = true;
			}else{
				mScaleFactor = mScaleX;
				yDiff = mHeight - (int)Math.round(mScaleFactor * GameData.REFERENCE_HEIGHT);
				mBoxOffset = yDiff/2;
				mOffsetXFlag = false;
			}
		}	
		
	}
    
	/**
	 * Debug overlay: when GameData's debug level is above 101, each cell rect is filled dark and
	 * labeled with its id.
	 */
	class debug{
		private void debugShowCellRects(Canvas canvas){
			if((GameData.getDebugLevel()) > 101){
				Rect rc;
				for (int i=0; i<mCellDisplayList.length; i++){
	
					mPaint.setARGB(150, 0, 0, 0);
					mPaint.setStyle(Paint.Style.FILL);
					rc = mRectMapper.getCellRect(i);
					canvas.drawRect(rc, mPaint);
					mPaint.setARGB(255, 255, 255, 255);
					canvas.drawText("c "+ i , rc.left+5, rc.top+15, mPaint);
					
				}
			}
		}
	}
}
