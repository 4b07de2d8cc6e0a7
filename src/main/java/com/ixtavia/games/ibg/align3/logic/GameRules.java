/*
 * Holds the fixed rules of a two-player, three-in-a-row board game where each player has three
 * pieces. There are fifteen cell ids: 0 to 8 form the playing grid and 9 to 14 are home cells. A
 * piece state is an int array indexed by piece id, 0 to 2 for player 0 and 3 to 5 for player 1,
 * whose values are cell ids; getBoardStateForPieceState turns it into a cell-indexed array. The
 * search code expands moves with getConnectedCells, scores positions with isGameOver, and converts
 * the chosen next state back into one Move with getMoveForStates. Every member is static and none
 * holds changing state.
 */
package com.ixtavia.games.ibg.align3.logic;

/**
 * This class contains only static methods and fields.
 */
public class GameRules 
{
    /**
     * Player ids in these rules are 0 and 1; the default first player, 1, owns pieces 3 to 5 in
     * isGameOver and getMoveForStates.
     */
    public static final int DEFAULT_FIRST_PLAYER_ID   = 1;
    /**
     * All INVALID_ ids share the value -1, which is below every valid id, so the range checks here
     * that start at zero reject them; a board state entry holding INVALID_PIECE_ID marks an empty
     * cell.
     */
    public static final int INVALID_CELL_ID           = -1;
    public static final int INVALID_DEPTH             = -1;    
    public static final int INVALID_PIECE_ID          = -1;
    public static final int INVALID_PLAYER_ID         = -1;
    /**
     * Six pieces in total, PIECE_COUNT_PER_USER for each of the two players; valid cell ids run to
     * PLAYING_CELL_COUNT + PIECE_COUNT - 1 = 14, so there are as many home cells as pieces.
     */
    public static final int PIECE_COUNT               = 6;
    public static final int PIECE_COUNT_IN_A_ROW      = 3;
    public static final int PIECE_COUNT_PER_USER      = 3;
    /**
     * The line table in isGameOver treats cells 0 to 8 as a 3 x 3 grid read row by row: rows
     * 0-1-2, 3-4-5 and 6-7-8, columns 0-3-6, 1-4-7 and 2-5-8, and diagonals 0-4-8 and 2-4-6.
     */
    public static final int PLAYING_CELL_COUNT        = 9;
    
    public enum DIFFICULTY
    {
        EASY, MEDIUM, HARD
    }

    /**
     * The states the game can be in.
     */
    public enum GAME_STATE  
    {
        PLAYING, 
        WAITING_FOR_MOVE, 
        GAME_OVER, 
        WAITING_TO_START, 
        INVALID
    }
    
    public enum PLAYER_MODE
    {
        AUTO, MANUAL
    }

    public static final int DEPTH_EASY = 1;
    
    
    /**
     * Inverts a piece state: the result is indexed by cell id and holds the id of the piece on
     * that cell, or INVALID_PIECE_ID if the cell is empty.
     */
    public static int[] getBoardStateForPieceState(int[] pieceState) 
    {
        // The array length is 15, so every cell id, home cells included, can index it directly.
        int[] boardState = new int[PLAYING_CELL_COUNT + PIECE_COUNT];
        
        // Every cell starts as empty, so a cell that no piece names keeps INVALID_PIECE_ID.
        for( int cell = 0; cell < boardState.length; cell++ )
        {
            boardState[cell] = INVALID_PIECE_ID;
        }
        
        // Each piece state value must be a cell id from 0 to 14, or the array access throws; if
        // two pieces name the same cell, the higher piece id wins. For example, {9, 10, 11, 12,
        // 13, 4} puts pieces 0 to 4 on cells 9 to 13 and piece 5 on cell 4.
        for( int i = 0; i < pieceState.length; i++ )
        {
            boardState[pieceState[i]] = i;
        }
        return boardState;
    }


    /**
     * Returns 1 for player 0 and 0 for any other value, including 1 and INVALID_PLAYER_ID.
     */
    public static int getNextPlayer(int currentPlayer) 
    {
        return 0 == currentPlayer ? 1 : 0;
    }


    /**
     * Returns the cells to which a piece on the given cell can move,
     * or null for an unknown cell.
     */
    public static int[] getConnectedCells(final int cell) 
    {
        int[] connectedCells;
        // Each call builds a new array, so a caller may change it freely. Corners connect to their
        // two edge neighbours and the centre, and edge cells connect to their two corners and the
        // centre (1 connects to 0, 2 and 4), so edge cells such as 1 and 3 are not connected to
        // each other.
        switch( cell )
        {
            case 0:
                connectedCells  = new int[] {1, 4, 3};                
                break;
            case 1:
                connectedCells  = new int[] {0, 2, 4};
                break;
            case 2:
                connectedCells  = new int[] {1, 4, 5};
                break;
            case 3:
                connectedCells  = new int[] {0, 4, 6};
                break;
            case 4:
                // The centre is the only playing cell connected to all eight other playing cells.
                connectedCells  = new int[] {0, 1, 2, 3, 5, 6, 7, 8};
                break;
            case 5:
                connectedCells  = new int[] {2, 4, 8};
                break;
            case 6:
                connectedCells  = new int[] {3, 4, 7};
                break;
            case 7:
                connectedCells  = new int[] {6, 4, 8};
                break;
            case 8:
                connectedCells  = new int[] {4, 5, 7};
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                // pieces in home cells (cell numbers 9 to 14)
                connectedCells  = new int[] {0,1,2,3,4,5,6,7,8};
                break;
            default:
                // Ids outside 0..14, including -1, give null, so a caller that reads the length
                // must pass a valid cell first.
                connectedCells = null;
        }
        return connectedCells;
    }


    public static boolean isConnectedCells(int cell1, int cell2) 
    {
        boolean result;
        
        // cell1 is the starting cell and cell2 the target; the table for playing cells matches
        // getConnectedCells. The two arguments are not interchangeable: (9, 0) is true, but (0, 9)
        // is false because no playing-cell case accepts a home cell.
        switch( cell1 )
        {
        case 0:
            switch( cell2 )
            {
                case 1:
                case 3:
                case 4:
                    result = true;
                    break;
                default:
                    result = false;
            }
            break;
        case 1:
            switch( cell2 )
            {
                case 0:
                case 2:
                case 4:
                    result = true;
                    break;
                default:
                    result = false;
            }
            break;
        case 2:
            switch( cell2 )
            {
                case 1:
                case 5:
                case 4:
                    result = true;
                    break;
                default:
                    result = false;
            }
            break;
        case 3:
            switch( cell2 )
            {
                case 0:
                case 4:
                case 6:
                    result = true;
                    break;
                default:
                    result = false;
            }
            break;
        case 4:
            switch( cell2 )
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                case 8:
                    result = true;
                    break;
                default:
                    result = false;
            }
            break;
        case 5:
            switch( cell2 )
            {
                case 2:
                case 4:
                case 8:
                    result = true;
                    break;
                default:
                    result = false;
            }
            break;
        case 6:
            switch( cell2 )
            {
                case 3:
                case 4:
                case 7:
                    result = true;
                    break;
                default:
                    result = false;
            }
            break;
        case 7:
            switch( cell2 )
            {
                case 4:
                case 6:
                case 8:
                    result = true;
                    break;
                default:
                    result = false;
            }
            break;
        case 8:
            switch( cell2 )
            {
                case 4:
                case 5:
                case 7:
                    result = true;
                    break;
                default:
                    result = false;
            }
            break;
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
            // pieces in home cells (cell numbers 9 to 14)
            // can connected to any other cell !!
            if( GameRules.isValidCellID(cell2) && cell2 < GameRules.PLAYING_CELL_COUNT )
            {
                result = true;
            }
            else
            {
                result = false;
            }
            break;
        default:
            // Any cell1 outside 0..14 is never connected to anything.
            result = false;
        }
        return result;
    }


    /**
     * A cell id is valid from 0 to 14: nine playing cells plus one home cell for each piece.
     */
    public static boolean isValidCellID(int cell) 
    {
        boolean result = false;
        
        // Testing for zero first rejects the -1 sentinels before the upper bound is checked.
        if( cell >= 0 )
        {
            result = cell < PLAYING_CELL_COUNT + PIECE_COUNT;
        }
        return result;
    }


    /**
     * A piece id is valid from 0 to 5; the first three belong to player 0 and the rest to player
     * 1.
     */
    public static boolean isValidPieceID(int pieceID) 
    {
        boolean result = false;
        
        if( pieceID >= 0 )
        {
            result = pieceID < GameRules.PIECE_COUNT;
        }
        return result;
    }


    /**
     * Compares the current player's three pieces, in piece id order, between two piece states and
     * returns a Move for the first piece whose cell differs. Later differences are ignored, so
     * this relies on the states differing by a single move. currentPlayer must be 0 or 1 to stay
     * within the six entries.
     */
    public static Move getMoveForStates(int[] presentState, int[] nextState, int currentPlayer) 
    {
        Move  theMove = null;
        
        // currentPlayer * 3 is the id of that player's first piece: 0 for player 0 and 3 for
        // player 1.
        int nextCell = nextState[currentPlayer * GameRules.PIECE_COUNT_PER_USER];
        int presentCell = presentState[currentPlayer * GameRules.PIECE_COUNT_PER_USER];
        
        if( presentCell != nextCell )
        {
            // Example: player 1 with present {.., 9, 10, 11} and next {.., 4, 10, 11} gives
            // Move(3, 4, 1), meaning piece 3 goes to cell 4.
            theMove = new Move(
                    currentPlayer * GameRules.PIECE_COUNT_PER_USER, 
                    nextCell, 
                    currentPlayer);
        }
        else
        {
            nextCell = nextState[(currentPlayer * GameRules.PIECE_COUNT_PER_USER) + 1];
            presentCell = presentState[(currentPlayer * GameRules.PIECE_COUNT_PER_USER) + 1];
            if( presentCell != nextCell )
            {
                theMove = new Move(
                        currentPlayer * GameRules.PIECE_COUNT_PER_USER + 1, 
                        nextCell, 
                        currentPlayer);
            }
            else
            {
                nextCell = nextState[(currentPlayer * GameRules.PIECE_COUNT_PER_USER) + 2];
                presentCell = presentState[(currentPlayer * GameRules.PIECE_COUNT_PER_USER) + 2];
                if( presentCell != nextCell )
                {
                    theMove = new Move(
                            currentPlayer * GameRules.PIECE_COUNT_PER_USER + 2, 
                            nextCell, 
                            currentPlayer);
                }
            }
        }
        
        // The result is null when none of the player's three pieces changed cell.
        return theMove;
    }
    
    /**
     * Checks whether the three pieces of the given player stand in a line.
     * @param pieceState
     * @param playerID
     * @return true if the player's pieces are aligned
     */
    public static boolean isGameOver(int[] pieceState, int playerID) 
    {
        boolean result = false;
        
        // Only the three pieces of one player are checked, so a win is tested for a single player
        // at a time.
        int pieceOffset = 0;
        int Piece1Cell;
        int Piece2Cell;
        int Piece3Cell;

        // Only playerID 1 uses pieces 3 to 5; any other value, including 0 or -1, checks pieces 0
        // to 2.
        if( 1 == playerID )
        {
            // red stones use the latter 3 index
            pieceOffset = PIECE_COUNT_PER_USER;
        }
        
        // The piece state must have at least six entries; its values are cell ids, not piece ids.
        Piece1Cell = pieceState[0 + pieceOffset];
        Piece2Cell = pieceState[1 + pieceOffset];
        Piece3Cell = pieceState[2 + pieceOffset];
        
        // The outer switch picks a line through the first piece's cell, and each inner case
        // accepts the other two cells in either order, so every ordering of the three pieces
        // matches. For example, cells 2, 4, 6 match case 2, then Piece2Cell 4 and Piece3Cell 6,
        // which gives true; cells 6, 2, 4 match through case 6.
        switch( Piece1Cell )
        {
            // Cell 0 lies on three lines: row 0-1-2, column 0-3-6 and diagonal 0-4-8.
            case 0:
            {
                switch( Piece2Cell )
                {
                case 1:
                    if( 2 == Piece3Cell )
                        result = true;
                    break;
                case 2:
                    if( 1 == Piece3Cell )
                        result = true;
                    break;
                case 3:
                    if( 6 == Piece3Cell )
                        result = true;
                    break;
                case 6:
                    if( 3 == Piece3Cell )
                        result = true;
                    break;
                case 4:
                    if( 8 == Piece3Cell )
                        result = true;
                    break;
                case 8:
                    if( 4 == Piece3Cell )
                        result = true;
                    break;
                default:
                    break;
                }
            }
            break;
            
            // Edge cells such as 1 lie on only two lines, one row and one column (0-1-2 and
            // 1-4-7), with no diagonal.
            case 1:
            {
                switch( Piece2Cell )
                {
                    case 0:
                        if( 2 == Piece3Cell )
                            result = true;
                        break;
                    case 2:
                        if( 0 == Piece3Cell )
                            result = true;
                        break;
                    case 4:
                        if( 7 == Piece3Cell )
                            result = true;
                        break;
                    case 7:
                        if( 4 == Piece3Cell )
                            result = true;
                        break;
                    default:
                        break;
                }
            }
            break;
            
            case 2:
            {
                switch( Piece2Cell )
                {
                    case 1:
                        if( 0 == Piece3Cell )
                            result = true;
                        break;
                    case 0:
                        if( 1 == Piece3Cell )
                            result = true;
                        break;
                    case 5:
                        if( 8 == Piece3Cell )
                            result = true;
                        break;
                    case 8:
                        if( 5 == Piece3Cell )
                            result = true;
                        break;
                    case 4:
                        if( 6 == Piece3Cell )
                            result = true;
                        break;
                    case 6:
                        if( 4 == Piece3Cell )
                            result = true;
                        break;
                    default:
                        break;
                }
            }
            break;
            
            case 3:
            {
                switch( Piece2Cell )
                {
                    case 0:
                        if( 6 == Piece3Cell )
                            result = true;
                        break;
                    case 6:
                        if( 0 == Piece3Cell )
                            result = true;
                        break;
                    case 4:
                        if( 5 == Piece3Cell )
                            result = true;
                        break;
                    case 5:
                        if( 4 == Piece3Cell )
                            result = true;
                        break;
                    default:
                        break;
                }
            }
            break;
    
            case 6:
            {
                switch( Piece2Cell )
                {
                    case 3:
                        if( 0 == Piece3Cell )
                            result = true;
                        break;
                    case 0:
                        if( 3 == Piece3Cell )
                            result = true;
                        break;
                    case 4:
                        if( 2 == Piece3Cell )
                            result = true;
                        break;
                    case 2:
                        if( 4 == Piece3Cell )
                            result = true;
                        break;
                    case 7:
                        if( 8 == Piece3Cell )
                            result = true;
                        break;
                    case 8:
                        if( 7 == Piece3Cell )
                            result = true;
                        break;
                    default:
                        break;
                }
            }
            break;
    
            // The centre lies on four lines: both diagonals, the middle row 3-4-5 and the middle
            // column 1-4-7.
            case 4:
            {
                switch( Piece2Cell )
                {
                    case 0:
                        if( 8 == Piece3Cell )
                            result = true;
                        break;
                    case 8:
                        if( 0 == Piece3Cell )
                            result = true;
                        break;
                    case 1:
                        if( 7 == Piece3Cell )
                            result = true;
                        break;
                    case 7:
                        if( 1 == Piece3Cell )
                            result = true;
                        break;
                    case 2:
                        if( 6 == Piece3Cell )
                            result = true;
                        break;
                    case 6:
                        if( 2 == Piece3Cell )
                            result = true;
                        break;
                    case 3:
                        if( 5 == Piece3Cell )
                            result = true;
                        break;
                    case 5:
                        if( 3 == Piece3Cell )
                            result = true;
                        break;
                    default:
                        break;
                }
            }
            break;
    
            case 5:
            {
                switch( Piece2Cell )
                {
                    case 2:
                        if( 8 == Piece3Cell )
                            result = true;
                        break;
                    case 8:
                        if( 2 == Piece3Cell )
                            result = true;
                        break;
                    case 4:
                        if( 3 == Piece3Cell )
                            result = true;
                        break;
                    case 3:
                        if( 4 == Piece3Cell )
                            result = true;
                        break;
                    default:
                        break;
                }
            }
            break;
    
            case 7:
            {
                switch( Piece2Cell )
                {
                    case 6:
                        if( 8 == Piece3Cell )
                            result = true;
                        break;
                    case 8:
                        if( 6 == Piece3Cell )
                            result = true;
                        break;
                    case 1:
                        if( 4 == Piece3Cell )
                            result = true;
                        break;
                    case 4:
                        if( 1 == Piece3Cell )
                            result = true;
                        break;
                    default:
                        break;
                }
            }
            break;
    
            case 8:
            {
                switch( Piece2Cell )
                {
                    case 6:
                        if( 7 == Piece3Cell )
                            result = true;
                        break;
                    case 7:
                        if( 6 == Piece3Cell )
                            result = true;
                        break;
                    case 0:
                        if( 4 == Piece3Cell )
                            result = true;
                        break;
                    case 4:
                        if( 0 == Piece3Cell )
                            result = true;
                        break;
                    case 2:
                        if( 5 == Piece3Cell )
                            result = true;
                        break;
                    case 5:
                        if( 2 == Piece3Cell )
                            result = true;
                        break;
                    default:
                        break;
                }
            }
            break;
            // Home cells (9 and above) and invalid values match no case, so a player with any
            // piece still at home is never aligned.
            default:
                break;
        }
        
        return result;
    }

    /**
     * Every id from 9 up counts as a home cell, with no upper bound, so 15 also returns true;
     * negative ids return false.
     */
    public static boolean isHomeCell(int cellID) 
    {
        return ( cellID >= GameRules.PLAYING_CELL_COUNT );
    }
}
