/*
 * Fixed set of screen identifiers, each paired with a label string set once by the constructor and
 * read back through getLabel.
 */
package app.common;

public enum TrackingScreen {

    SPLASH_SCREEN("SPLASH_SCREEN"),

    STATS_SCREEN("Opponent Stats Details"),

    ARCHIVE_SCREEN("Analyse Games"),

    CHAT_SCREEN("Chat"),

    FORGOT_SCREEN_PASSWORD("FORGOT_SCREEN_PASSWORD"),

    FRIEND_SCREEN("FRIEND_SCREEN"),

    FRIEND_FINDER_SCREEN("FRIEND_FINDER_SCREEN"),

    GAME_BOARD_SCREEN("Board"),
    /**
     * The live board has its own label, Board_Live, so it is told apart from Board.
     */
    GAME_BOARD_LIVE_SCREEN("Board_Live"),

    /**
     * Label Home differs from the constant name, so callers must use getLabel, not name(), to get
     * it.
     */
    GAME_LIST_SCREEN("Home"),

    INVITE_FRIEND_SCREEN("INVITE_FRIEND_SCREEN"),

    JOIN_GAME_SCREEN("JOIN_GAME_SCREEN"),

    LOGIN_EMAIL_SCREEN("LOGIN_EMAIL_SCREEN"),
    LOGIN_PASSWORD_SCREEN("LOGIN_PASSWORD_SCREEN"),
    LOGIN_USERNAME_SCREEN("LOGIN_USERNAME_SCREEN"),
    LOGIN_SELECT_USERNAME_SCREEN("LOGIN_SELECT_USERNAME_SCREEN"),
    LOGIN_SELECT_PASSWORD_SCREEN("LOGIN_SELECT_PASSWORD_SCREEN"),

    MAIN_MENU_SCREEN("Login"),

    NEW_GAME_OPTION_SCREEN("New Game"),

    SETTING_SCREEN("Settings"),

    SUPPORT_SCREEN("SUPPORT_SCREEN"),

    TUTORIAL_SCREEN("Tutorial"),

    USERNAME_SCREEN("USERNAME_SCREEN"),

    WORD_OF_DAY_SCREEN("WORD_OF_DAY_SCREEN"),

    DICTIONARY_SCREEN("Dictionary"),

    STAT_SELECTION_SCREEN("Opponent Stats"),

    LEADERBOARDS_SCREEN("LEADERBOARDS_SCREEN"),

    SWAP_SCREEN("Swap"),

    TWO_LETTER_WORDS_SCREEN("Two Letter Words"),

    GDPR_SCREEN("GDPR"),
    HOST_GAME_SCREEN("HOST_GAME_SCREEN");

    /**
     * Label as passed to the constructor; for example GAME_BOARD_SCREEN holds "Board" while
     * SPLASH_SCREEN holds its own name.
     */
    String label;

    public String getLabel() {
        return label;
    }

    TrackingScreen(String label) {
        this.label = label;
    }

}
