/*
 * Callback by which engines and views send their owner a typed message and a data object; the
 * return tells whether it was handled.
 */
package com.ixtavia.games.common;

public interface OnGameMessageListener
{
    public enum MESSAGE_TYPE { 
        SPLASH_SCREEN_TIMEOUT,
        UPDATE_UI_ITEMS,
        IXTAVIA_BANNER_TIMEOUT,
        CLICK_ON_A_PIECE_TO_SEE_POSSIBLE_MOVE,
        NEXT_BEST_MOVE,
        MAKE_AUTO_MOVE,
        GAME_OVER }

    boolean onGameMessage(MESSAGE_TYPE msgType, Object data);
}
