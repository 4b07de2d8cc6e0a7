/*
 * Checks GameRules on a board of 15 cell ids, 0 to 8 a 3x3 grid read row by row, and 9 to 14 home
 * cells. A piece state holds six cells: pieces 0 to 2 belong to player 0 and pieces 3 to 5 to
 * player 1, and all at home is {9, 10, 11, 12, 13, 14}. Each test works out the expected answer by
 * brute force and compares it with what GameRules returns for wins, connections, moves and board
 * state.
 */
package com.ixtavia.games.ibg.align3.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class GameRulesTest
{
    /**
     * Each line is sorted ascending, so isLine can match it after sorting its own cells.
     */
    private static final List<List<Integer>> LINES = Arrays.asList(
        Arrays.asList(0, 1, 2), Arrays.asList(3, 4, 5), Arrays.asList(6, 7, 8),
        Arrays.asList(0, 3, 6), Arrays.asList(1, 4, 7), Arrays.asList(2, 5, 8),
        Arrays.asList(0, 4, 8), Arrays.asList(2, 4, 6));

    /**
     * Sorting makes the check order-free: (8, 4, 0) becomes [0, 4, 8], the diagonal.
     */
    private static boolean isLine(int a, int b, int c)
    {
        int[] cells = {a, b, c};
        Arrays.sort(cells);
        return LINES.contains(Arrays.asList(cells[0], cells[1], cells[2]));
    }

    @Test
    public void threeInARowOnEveryLineAndNoOtherPlacing()
    {
        // Covers all 2730 ordered triples of distinct cells, for player 0 in slots 0 to 2 and
        // player 1 in slots 3 to 5.
        for(int a = 0; a < 15; a++)
            for(int b = 0; b < 15; b++)
                for(int c = 0; c < 15; c++)
                {
                    if(a == b || b == c || a == c)
                        continue;
                    // A win needs all three stones on the grid and in one line: 0,4,8 wins, 0,1,9
                    // does not, since 9 is a home cell.
                    boolean line = a < 9 && b < 9 && c < 9 && isLine(a, b, c);
                    String where = a + "," + b + "," + c;
                    assertEquals(where, line, GameRules.isGameOver(new int[] {a, b, c, 9, 10, 11}, 0));
                    assertEquals(where, line, GameRules.isGameOver(new int[] {12, 13, 14, a, b, c}, 1));
                }
        // Only the given player's stones count.
        assertFalse(GameRules.isGameOver(new int[] {0, 1, 2, 12, 13, 14}, 1));
    }

    @Test
    public void cellsConnectAlongTheLinesAndFromHome()
    {
        // from and to run from -1 to 15 so that ids just outside 0 to 14 are tried too.
        for(int from = -1; from < 16; from++)
        {
            for(int to = -1; to < 16; to++)
            {
                boolean expected;
                // A home cell connects to every grid cell, but never to another home cell.
                if(from >= 9 && from < 15)
                    expected = to >= 0 && to < 9;
                else if(from >= 0 && from < 9 && to >= 0 && to < 9)
                    expected = Math.abs(from / 3 - to / 3) + Math.abs(from % 3 - to % 3) == 1
                        || (from != to && (from == 4 || to == 4));
                else
                    expected = false;
                assertEquals(from + "->" + to, expected, GameRules.isConnectedCells(from, to));
            }
            // Out-of-range ids give null. Otherwise the array must list exactly the connected
            // cells: three for cell 0 (1, 3, 4), eight for 4, nine for each home cell.
            int[] connected = GameRules.getConnectedCells(from);
            if(from < 0 || from > 14)
            {
                assertNull(connected);
                continue;
            }
            int count = 0;
            for(int to = 0; to < 15; to++)
                count += GameRules.isConnectedCells(from, to) ? 1 : 0;
            assertEquals(count, connected.length);
            for(int to : connected)
                assertEquals(from + "->" + to, true, GameRules.isConnectedCells(from, to));
        }
    }

    @Test
    public void moveBetweenTwoStatesNamesTheMovedStone()
    {
        int[] present = {9, 10, 11, 12, 13, 14};
        for(int player = 0; player < 2; player++)
            for(int stone = 0; stone < 3; stone++)
            {
                // Pieces are numbered player * 3 + stone, so player 1's stone 2 is piece 5.
                int piece = player * 3 + stone;
                int[] next = present.clone();
                next[piece] = 4;
                Move move = GameRules.getMoveForStates(present, next, player);
                assertEquals(piece, move.getPieceID());
                assertEquals(4, move.getTargetCellID());
                assertEquals(player, move.getPlayerID());
            }
        // If no piece changed cell, there is no move and the result is null.
        assertNull(GameRules.getMoveForStates(present, present.clone(), 1));
    }

    @Test
    public void boardStateIsTheInverseOfThePieceState()
    {
        // The result is indexed by cell and holds the piece there, or -1: piece 0 on cell 4 puts 0
        // at index 4, and piece 3 on cell 2 puts 3 at index 2.
        assertArrayEquals(new int[] {-1, -1, 3, -1, 0, -1, -1, -1, -1, -1, 1, 2, -1, 4, 5},
            GameRules.getBoardStateForPieceState(new int[] {4, 10, 11, 2, 13, 14}));
    }
}
