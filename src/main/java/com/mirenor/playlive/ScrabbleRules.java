/*
 * Holds the board premium layout and tile letter values, parsed from compact
 * "code,value|code,value" spec strings. The constructor only stores the layout and square spec,
 * using defaults when they are null. setLanguage chooses a letter value spec and then builds
 * squareCodes, premiumBoard and letterValues, so the value lookups and premiumBoard stay null
 * until setLanguage has run. The comparators and same-row or same-column checks serve
 * word-placement validation on Tile lists.
 */
package com.mirenor.playlive;

import com.mirenor.Mirenor.MainActivity;

import java.util.Comparator;
import java.util.Vector;

import app.playlive.board.Tile;
import app.game2.TileView;

/**
 * Contains the rules of the game. This includes which squares on the board
 * are used for bonus points and the value of tiles
 */
public class ScrabbleRules {
    MainActivity activity;

    /**
     * Orders tiles by position (the column), so a word laid along a row sorts by its other
     * coordinate.
     */
    public class RowComparator implements Comparator<Tile> {
        @Override
        public int compare(Tile t1, Tile t2) {
            return new Integer(t1.position).compareTo(new Integer(t2.position));
        }
    }
    /**
     * Orders tiles by slot (the row).
     */
    public class ColumnComparator implements Comparator<Tile> {
        @Override
        public int compare(Tile t1, Tile t2) {
            return new Integer(t1.slot).compareTo(new Integer(t2.slot));
        }
    }

    /**
     * The layout is a 15x15 board written row by row, one square code per cell.
     * The square codes map each code to its premium, e.g. "P,2W|L,2L".
     */
    public ScrabbleRules(MainActivity mA, String layout, String squares) {
        activity = mA;

        // When layout is null a built-in 225-character layout is used. Any supplied layout needs
        // at least 225 characters, or loadSquareCodes fails when it reads them.
        if (layout == null) {
            layoutCode = "RWWLWWWRWWWLWWRWWPWWWLWLWWWPWWWPWWWBWWWBWWWPWLWWWPWWWWWPWWWLWWWPWWWWWWWPWWWWWBWWWLWLWWWBWWWLWWWLWWWLWWWLWRWWWWWWPWWWWWWRWLWWWLWWWLWWWLWWWBWWWLWLWWWBWWWWWPWWWWWWWPWWWLWWWPWWWWWPWWWLWPWWWBWWWBWWWPWWWPWWWLWLWWWPWWRWWLWWWRWWWLWWR";
        } else {
            layoutCode = new String(layout);
        }
        if (squares == null) {
            squareCodeSpec = "P,2W|L,2L|B,3L|R,3W|G,4W|W, ";
        } else {
            squareCodeSpec = new String(squares);
        }
    }

    /**
     * Checks neighbouring pairs by slot, so an empty or single-tile word counts as one row.
     */
    public boolean allSameRow(Vector<Tile> theWord) {
        boolean rtn = true;
        for (int i = 1; i < theWord.size(); i++) {
            Tile t1 = theWord.elementAt(i-1);
            Tile t2 = theWord.elementAt(i);
            if (t1.slot != t2.slot) {
                rtn = false;
                break;
            }
        }
        return rtn;
    }

    /**
     * Same pairwise check, but on position; empty or single-tile input returns true.
     */
    public boolean allSameColumn(Vector<Tile> theWord) {
        boolean rtn = true;
        for (int i = 1; i < theWord.size(); i++) {
            Tile t1 = theWord.elementAt(i-1);
            Tile t2 = theWord.elementAt(i);
            if (t1.position != t2.position) {
                rtn = false;
                break;
            }
        }
        return rtn;
    }

    /**
     * Index is the offset from 'A' into letterValues, whose first 26 rows are A to Z; '*' is sent
     * to row 26, which holds "a,0" in every built-in spec, so a blank scores 0. Example: 'Q' gives
     * index 16 and "12" under the default spec.
     */
    public int getLetterValue(char c) {
        int idx = c - 'A';
        if (c == '*') {
            idx = 26;
        }
        String x = letterValues[idx][1];
        return Integer.parseInt(x);
    }

    public int getTileValue(TileView t) {
        int idx = t.letter - 'A';
        if (t.letter == '*') {
            idx = 26;
        }
        String x = letterValues[idx][1];
        return Integer.parseInt(x);
    }

    public int getCellValue(BoardTile bt) {
        int idx = bt.letter - 'A';
        if (bt.letter == '*') {
            idx = 26;
        }

        String x = letterValues[idx][1];
        return Integer.parseInt(x);
    }

    /**
     * Each part of squareCodeSpec must hold a code and a value separated by a comma. Cells whose
     * layout character matches no code stay null in premiumBoard.
     */
    public void loadSquareCodes() {

        String[] parts = squareCodeSpec.split("\\|");
        squareCodes = new String[parts.length][2];
        for (int i = 0; i < parts.length; i++) {
            String[] parts2 = parts[i].split(",");
            for (int j=0; j < parts2.length; j++) {
                squareCodes[i][j] = parts2[j];
            }
        }

        premiumBoard = new String[15][15];
        for (int y = 0; y < 15; y++) {
            for (int x = 0; x < 15; x++) {

                // The layout is read row-major: cell (x, y) is character 15*y+x. Example: the
                // first character of the default layout is 'R', which the default spec maps to
                // "3W".
                char c = layoutCode.charAt((15 * y) + x);

                for (int i = 0; i < parts.length; i++) {
                    if (c == squareCodes[i][0].charAt(0)) {
                        String s = squareCodes[i][1];
                        // For "W, " the split keeps the single space as the value, so plain
                        // squares are stored as "1L".
                        if (squareCodes[i][1].charAt(0) == ' ') {
                            // convert blank to "1L", meaning no premium
                            s = "1L";
                        }
                        premiumBoard[y][x] = s;
                        break;
                    }
                }
            }
        }
    }

    public void loadLetterValues() {
        String[] parts = letterValueSpec.split("\\|");
        letterValues = new String[parts.length][2];
        for (int i = 0; i < parts.length; i++) {
            String[] parts2 = parts[i].split(",");
            for (int j=0; j < parts2.length; j++) {
                letterValues[i][j] = parts2[j];
            }
        }
    }

    /**
     * Replace all of the letter codes with the new language
     */
    public void setLanguage(String language) {
        // "IT" and "FR" match case-insensitively and any other code gets the default values;
        // language must not be null.
        if (language.equalsIgnoreCase("IT")) {
            //IT refers to Italian.
            String def = "A,1|B,4|C,4|D,2|E,1|F,5|G,2|H,5|I,1|J,10|K,6|L,1|M,4|N,1|O,1|P,4|Q,12|R,1|S,1|T,2|U,1|V,5|W,5|X,10|Y,5|Z,12|a,0|b,0|c,0|d,0|e,0|f,0|g,0|h,0|i,0|j,0|k,0|l,0|m,0|n,0|o,0|p,0|q,0|r,0|s,0|t,0|u,0|v,0|w,0|x,0|y,0|z,0";
            letterValueSpec = def;
        } else if (language.equalsIgnoreCase("FR")) {
            //FR refers to French.
            String def = "A,1|B,4|C,4|D,2|E,1|F,5|G,2|H,5|I,1|J,10|K,12|L,1|M,2|N,1|O,1|P,3|Q,8|R,1|S,1|T,1|U,1|V,5|W,12|X,12|Y,12|Z,12|a,0|b,0|c,0|d,0|e,0|f,0|g,0|h,0|i,0|j,0|k,0|l,0|m,0|n,0|o,0|p,0|q,0|r,0|s,0|t,0|u,0|v,0|w,0|x,0|y,0|z,0";
            letterValueSpec = def;
        } else {
            // any other language uses the default letter values
            String def = "A,1|B,4|C,4|D,2|E,1|F,5|G,2|H,5|I,1|J,8|K,6|L,1|M,4|N,1|O,1|P,4|Q,12|R,1|S,1|T,2|U,1|V,5|W,5|X,8|Y,5|Z,12|a,0|b,0|c,0|d,0|e,0|f,0|g,0|h,0|i,0|j,0|k,0|l,0|m,0|n,0|o,0|p,0|q,0|r,0|s,0|t,0|u,0|v,0|w,0|x,0|y,0|z,0";
            letterValueSpec = def;
        }

        // Both tables are rebuilt on every language change; squareCodeSpec and layoutCode
        // themselves are never changed here.
        loadSquareCodes();
        loadLetterValues();
    }

    /**
     * Indexed [y][x]; each entry is a premium string such as "2W" or "1L", or null for an
     * unmatched cell.
     */
    public String[][] premiumBoard = null;
    public String[][] squareCodes = null;
    public String[][] letterValues = null;
    public String layoutCode = null;
    // def, P,2W|L,2L|B,3L|R,3W|G,4W|W, 
    public String squareCodeSpec = null;
    // def, A,1|B,4|...
    public String letterValueSpec = null;
}
