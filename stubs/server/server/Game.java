package server;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Part of the game server stand-in (see GameServer): one game, turn-based or live, with its board, tile bag, racks,
 * scores, turn order and history, and the rules that check and score a move. Words are checked against the app's own
 * word lists (src/main/res/raw/twl, sow, french and stubs/server/Italian.trie, in the trie format app.game.Dictionary
 * reads).
 */
public class Game {
    /** The app's board layout (ScrabbleRules): one code a square, row by row. */
    static final String LAYOUT = "RWWLWWWRWWWLWWRWWPWWWLWLWWWPWWWPWWWBWWWBWWWPWLWWWPWWWWWPWWWLWWWPWWWWWWWPWWWWWBWWWLWLWWWBWWWLWWWLWWWLWWWLWRWWWWWWPWWWWWWRWLWWWLWWWLWWWLWWWBWWWLWLWWWBWWWWWPWWWWWWWPWWWLWWWPWWWWWPWWWLWPWWWBWWWBWWWPWWWPWWWLWLWWWPWWRWWLWWWRWWWLWWR";
    static final String SQUARES = "P,2W|L,2L|B,3L|R,3W|G,4W|W, ";
    static final int[] VALUES_EN = {1, 4, 4, 2, 1, 5, 2, 5, 1, 8, 6, 1, 4, 1, 1, 4, 12, 1, 1, 2, 1, 5, 5, 8, 5, 12};
    static final int[] VALUES_FR = {1, 4, 4, 2, 1, 5, 2, 5, 1, 10, 12, 1, 2, 1, 1, 3, 8, 1, 1, 1, 1, 5, 12, 12, 12, 12};
    static final int[] VALUES_IT = {1, 4, 4, 2, 1, 5, 2, 5, 1, 10, 6, 1, 4, 1, 1, 4, 12, 1, 1, 2, 1, 5, 5, 10, 5, 12};
    /** Tile counts A..Z then blanks (TileCountPanel). */
    static final String COUNTS_EN = "8,2,2,3,11,2,2,2,8,1,1,3,2,5,7,2,1,5,3,5,3,2,2,1,3,1,2";
    static final String COUNTS_FR = "9,2,2,3,15,2,2,2,8,1,1,5,3,6,6,2,1,6,6,6,6,2,1,1,1,1,2";
    static final String COUNTS_IT = "14,3,6,3,11,3,2,2,12,0,0,5,5,5,15,3,1,6,6,6,5,3,0,0,0,2,2";
    public static final Random RANDOM = new Random();
    private static final Map<String, int[]> LISTS = new HashMap<String, int[]>();

    /** One seat. */
    public static class Seat {
        public GameServer.User user;
        public StringBuilder rack = new StringBuilder();
        public int score = 0;
        public long timeLeft = 0;
        public String status = "A";
        public String key = "";
    }

    /** One turn: a play ("r"), a pass ("p") or a swap ("s"). */
    public static class Turn {
        public int seat;
        public String type;
        public String word = "";
        public int score;
        public boolean bingo;
        public List<String> words = new ArrayList<String>();
        public List<int[]> tiles = new ArrayList<int[]>();
        public long time;
        public long spent;
    }

    public String gid;
    public boolean live;
    public boolean fb;
    public String dic;
    public String type = "R";
    public final List<Seat> seats = new ArrayList<Seat>();
    public final char[][] board = new char[15][15];
    public final int[][] placedAt = new int[15][15];
    public final List<Character> bag = new ArrayList<Character>();
    public final List<Turn> turns = new ArrayList<Turn>();
    public final List<String[]> chat = new ArrayList<String[]>();
    public final Map<Integer, String> notes = new HashMap<Integer, String>();
    public int turn = 0;
    public String status = "A";
    public String reason = "";
    public int winner = -1;
    public int resigned = -1;
    public boolean chatAllowed = true;
    public long started = System.currentTimeMillis();
    public long updated = started;
    public long ended = 0;
    public long turnStarted = started;
    public long duration = 0;
    public long increment = 0;
    public String secret = "";

    public Game(String gid, String dic, List<GameServer.User> players, boolean live, long durationSeconds, long incrementSeconds) {
        this.gid = gid;
        this.dic = dic == null || dic.length() == 0 ? "twl" : dic.toLowerCase();
        this.live = live;
        this.duration = durationSeconds;
        this.increment = incrementSeconds;
        String[] counts = counts().split(",");
        for (int i = 0; i < counts.length; i++) {
            for (int n = Integer.parseInt(counts[i]); n > 0; n--) {
                bag.add(i == 26 ? '*' : (char) ('A' + i));
            }
        }
        Collections.shuffle(bag, RANDOM);
        for (GameServer.User user : players) {
            Seat seat = new Seat();
            seat.user = user;
            seat.timeLeft = durationSeconds * 1000;
            seat.key = Integer.toString(RANDOM.nextInt(900000) + 100000);
            draw(seat);
            seats.add(seat);
        }
    }

    String language() {
        if (dic.startsWith("fr")) return "FR";
        if (dic.startsWith("it")) return "IT";
        return "EN";
    }

    String counts() {
        return "FR".equals(language()) ? COUNTS_FR : "IT".equals(language()) ? COUNTS_IT : COUNTS_EN;
    }

    int[] values() {
        return "FR".equals(language()) ? VALUES_FR : "IT".equals(language()) ? VALUES_IT : VALUES_EN;
    }

    /** Letter values in the app's spec form: "A,1|B,4|...|*,0". */
    String valueSpec() {
        StringBuilder sb = new StringBuilder();
        int[] v = values();
        for (int i = 0; i < 26; i++) sb.append((char) ('A' + i)).append(',').append(v[i]).append('|');
        return sb.append("*,0").toString();
    }

    int value(char c) {
        return Character.isUpperCase(c) ? values()[c - 'A'] : 0;
    }

    void draw(Seat seat) {
        while (seat.rack.length() < 8 && !bag.isEmpty()) {
            seat.rack.append(bag.remove(bag.size() - 1));
        }
    }

    public int seatOf(GameServer.User user) {
        for (int i = 0; i < seats.size(); i++) {
            if (seats.get(i).user == user) return i;
        }
        return -1;
    }

    public boolean active() {
        return "A".equals(status);
    }

    public Turn lastTurn() {
        return turns.isEmpty() ? null : turns.get(turns.size() - 1);
    }

    /** Takes the letters from the rack: upper case for a tile, '*' for a blank. Returns false if one is missing. */
    static boolean takeFromRack(StringBuilder rack, List<Character> letters) {
        StringBuilder copy = new StringBuilder(rack);
        for (char c : letters) {
            int at = copy.indexOf(String.valueOf(c));
            if (at < 0) return false;
            copy.deleteCharAt(at);
        }
        rack.setLength(0);
        rack.append(copy);
        return true;
    }

    /**
     * Plays tiles {row, col, letter} for a seat (a lower-case letter is a blank). Returns null on success, else the
     * reason; on a word the dictionary lacks the reason starts with that word.
     */
    public synchronized String play(int seatIndex, List<int[]> tiles) {
        String check = checkTurn(seatIndex);
        if (check != null) return check;
        if (tiles.isEmpty()) return "No tiles placed";
        Seat seat = seats.get(seatIndex);
        List<Character> used = new ArrayList<Character>();
        boolean sameRow = true, sameCol = true;
        for (int[] t : tiles) {
            if (t[0] < 0 || t[0] > 14 || t[1] < 0 || t[1] > 14) return "Tile off the board";
            if (board[t[0]][t[1]] != 0) return "Square already taken";
            for (int[] u : tiles) {
                if (u != t && u[0] == t[0] && u[1] == t[1]) return "Two tiles on one square";
            }
            used.add(Character.isLowerCase((char) t[2]) ? '*' : Character.toUpperCase((char) t[2]));
            sameRow &= t[0] == tiles.get(0)[0];
            sameCol &= t[1] == tiles.get(0)[1];
        }
        if (!sameRow && !sameCol) return "Tiles must be in one row or column";
        if (!takeFromRack(new StringBuilder(seat.rack), used)) return "Tiles not on the rack";
        boolean first = true;
        for (char[] row : board) for (char c : row) if (c != 0) first = false;
        for (int[] t : tiles) board[t[0]][t[1]] = (char) t[2];
        String error = null;
        int dr = sameRow && tiles.size() > 1 || (tiles.size() == 1 && (filled(tiles.get(0)[0], tiles.get(0)[1] - 1) || filled(tiles.get(0)[0], tiles.get(0)[1] + 1))) ? 0 : 1;
        int dc = 1 - dr;
        int[] start = tiles.get(0);
        int r = start[0], c = start[1];
        while (filled(r - dr, c - dc)) { r -= dr; c -= dc; }
        int count = 0;
        for (int rr = r, cc = c; filled(rr, cc); rr += dr, cc += dc) {
            for (int[] t : tiles) if (t[0] == rr && t[1] == cc) count++;
        }
        if (count != tiles.size()) error = "Tiles must form one line without gaps";
        boolean touches = false, centre = false;
        for (int[] t : tiles) {
            centre |= t[0] == 7 && t[1] == 7;
            touches |= placedNeighbour(t[0], t[1], tiles);
        }
        if (error == null && first && !centre) error = "The first word must cover the centre square";
        if (error == null && first && tiles.size() < 2) error = "The first word needs two letters or more";
        if (error == null && !first && !touches) error = "Tiles must touch a word on the board";
        Turn move = new Turn();
        if (error == null) {
            List<int[]> words = new ArrayList<int[]>();
            if (wordLength(r, c, dr, dc) > 1) words.add(new int[]{r, c, dr, dc});
            for (int[] t : tiles) {
                int wr = t[0], wc = t[1];
                while (filled(wr - dc, wc - dr)) { wr -= dc; wc -= dr; }
                if (wordLength(wr, wc, dc, dr) > 1) words.add(new int[]{wr, wc, dc, dr});
            }
            if (words.isEmpty()) error = "A word needs two letters or more";
            for (int[] w : words) {
                if (error != null) break;
                String word = wordAt(w);
                if (!isWord(dic, word)) {
                    error = word.toUpperCase() + " is not a valid word";
                    break;
                }
                move.words.add(word.toUpperCase());
                move.score += scoreWord(w, tiles);
            }
            if (error == null) {
                move.word = move.words.get(0);
            }
        }
        if (error != null) {
            for (int[] t : tiles) board[t[0]][t[1]] = 0;
            return error;
        }
        takeFromRack(seat.rack, used);
        move.bingo = tiles.size() >= 7;
        if (move.bingo) move.score += tiles.size() == 8 ? 50 : 40; // the app's rule (BoardTile, GameBoardActivity): 40 for seven tiles, 50 for eight
        move.type = "r";
        move.tiles.addAll(tiles);
        for (int[] t : tiles) placedAt[t[0]][t[1]] = turns.size() + 1;
        seat.score += move.score;
        draw(seat);
        endTurn(seatIndex, move);
        if (seat.rack.length() == 0 && bag.isEmpty()) {
            for (Seat other : seats) {
                if (other == seat) continue;
                int left = 0;
                for (int i = 0; i < other.rack.length(); i++) left += value(other.rack.charAt(i));
                other.score -= left;
                seat.score += left;
            }
            finish("NORMAL", -1);
        }
        return null;
    }

    public synchronized String pass(int seatIndex) {
        String check = checkTurn(seatIndex);
        if (check != null) return check;
        Turn move = new Turn();
        move.type = "p";
        endTurn(seatIndex, move);
        scorelessEnd();
        return null;
    }

    /** Swaps the given letters ('*' for a blank); needs more than eight tiles in the bag (SwapDialog). */
    public synchronized String swap(int seatIndex, String letters) {
        String check = checkTurn(seatIndex);
        if (check != null) return check;
        if (letters == null || letters.length() == 0) return "No tiles to swap";
        if (bag.size() <= 8) return "Not enough tiles in the bag to swap";
        Seat seat = seats.get(seatIndex);
        List<Character> out = new ArrayList<Character>();
        for (char c : letters.toCharArray()) out.add(c == '*' || c == ' ' ? '*' : Character.toUpperCase(c));
        if (!takeFromRack(seat.rack, out)) return "Tiles not on the rack";
        draw(seat);
        bag.addAll(out);
        Collections.shuffle(bag, RANDOM);
        Turn move = new Turn();
        move.type = "s";
        move.word = Integer.toString(out.size()); // the number of tiles swapped, as the offline board shows it
        endTurn(seatIndex, move);
        scorelessEnd();
        return null;
    }

    public synchronized String resign(int seatIndex) {
        if (!active()) return "Game is over";
        seats.get(seatIndex).status = "R";
        resigned = seatIndex;
        int best = -1;
        for (int i = 0; i < seats.size(); i++) {
            if (i != seatIndex && "A".equals(seats.get(i).status) && (best < 0 || seats.get(i).score > seats.get(best).score)) best = i;
        }
        int left = 0;
        for (Seat s : seats) if ("A".equals(s.status)) left++;
        if (left <= 1) {
            finish("RESIGN", best);
        } else if (turn == seatIndex) {
            advance();
        }
        updated = System.currentTimeMillis();
        return null;
    }

    String checkTurn(int seatIndex) {
        if (!active()) return "Game is over";
        if (seatIndex < 0) return "Not a player of this game";
        if (seatIndex != turn) return "Not your turn";
        return null;
    }

    void endTurn(int seatIndex, Turn move) {
        long now = System.currentTimeMillis();
        move.seat = seatIndex;
        move.time = now;
        move.spent = now - turnStarted;
        if (live) {
            Seat seat = seats.get(seatIndex);
            seat.timeLeft = seat.timeLeft - move.spent + increment * 1000;
        }
        turns.add(move);
        advance();
        updated = now;
    }

    void advance() {
        for (int i = 1; i <= seats.size(); i++) {
            int next = (turn + i) % seats.size();
            if ("A".equals(seats.get(next).status)) {
                turn = next;
                break;
            }
        }
        turnStarted = System.currentTimeMillis();
    }

    /** Six scoreless turns in a row (passes and swaps) end the game. */
    void scorelessEnd() {
        int n = 0;
        for (int i = turns.size() - 1; i >= 0 && !"r".equals(turns.get(i).type); i--) n++;
        if (n >= 6) {
            for (Seat s : seats) {
                for (int i = 0; i < s.rack.length(); i++) s.score -= value(s.rack.charAt(i));
            }
            finish(live ? "CONTINUOUSPASS" : "MAX3PASS", -1);
        }
    }

    /** Ends the game; with no winner given, the best score wins (-1 on a tie). */
    public void finish(String why, int winnerSeat) {
        status = "F";
        reason = why;
        if (winnerSeat < 0) {
            int best = -1;
            boolean tie = false;
            for (int i = 0; i < seats.size(); i++) {
                if (best < 0 || seats.get(i).score > seats.get(best).score) {
                    best = i;
                    tie = false;
                } else if (seats.get(i).score == seats.get(best).score) {
                    tie = true;
                }
            }
            winnerSeat = tie ? -1 : best;
        }
        winner = winnerSeat;
        updated = System.currentTimeMillis();
        ended = System.nanoTime();
        GameServer.gameFinished(this);
    }

    /** Live clock: the seat on turn with no time left loses. Returns true if that ended the game. */
    public synchronized boolean checkClock() {
        if (!live || !active() || duration <= 0) return false;
        Seat seat = seats.get(turn);
        if (seat.timeLeft - (System.currentTimeMillis() - turnStarted) > 0) return false;
        seat.timeLeft = 0;
        int other = -1;
        for (int i = 0; i < seats.size(); i++) if (i != turn && (other < 0 || seats.get(i).score > seats.get(other).score)) other = i;
        finish(turns.isEmpty() ? "LIVETIMEOUTNOFIRSTMOVE" : "LIVETIMEOUTRESIGN", other);
        return true;
    }

    public long timeLeft(int seatIndex) {
        Seat seat = seats.get(seatIndex);
        long t = seat.timeLeft;
        if (active() && seatIndex == turn) t -= System.currentTimeMillis() - turnStarted;
        return Math.max(0, t / 1000);
    }

    boolean filled(int r, int c) {
        return r >= 0 && r < 15 && c >= 0 && c < 15 && board[r][c] != 0;
    }

    boolean placedNeighbour(int r, int c, List<int[]> placed) {
        int[][] around = {{r - 1, c}, {r + 1, c}, {r, c - 1}, {r, c + 1}};
        for (int[] a : around) {
            if (!filled(a[0], a[1])) continue;
            boolean mine = false;
            for (int[] t : placed) mine |= t[0] == a[0] && t[1] == a[1];
            if (!mine) return true;
        }
        return false;
    }

    int wordLength(int r, int c, int dr, int dc) {
        int n = 0;
        while (filled(r, c)) { n++; r += dr; c += dc; }
        return n;
    }

    String wordAt(int[] w) {
        StringBuilder sb = new StringBuilder();
        for (int r = w[0], c = w[1]; filled(r, c); r += w[2], c += w[3]) sb.append(board[r][c]);
        return sb.toString();
    }

    int scoreWord(int[] w, List<int[]> placed) {
        int sum = 0, mult = 1;
        for (int r = w[0], c = w[1]; filled(r, c); r += w[2], c += w[3]) {
            int v = value(board[r][c]);
            boolean isNew = false;
            for (int[] t : placed) isNew |= t[0] == r && t[1] == c;
            if (isNew) {
                String premium = premium(r, c);
                if (premium.endsWith("L")) v *= premium.charAt(0) - '0';
                if (premium.endsWith("W")) mult *= premium.charAt(0) - '0';
            }
            sum += v;
        }
        return sum * mult;
    }

    static String premium(int r, int c) {
        char code = LAYOUT.charAt(r * 15 + c);
        for (String part : SQUARES.split("\\|")) {
            if (part.charAt(0) == code) return part.substring(2).trim();
        }
        return "";
    }

    // ---- dictionary: the app's word lists ----

    static String listFile(String dic) {
        String raw = System.getProperty("standin.raw", "src/main/res/raw");
        if (dic.startsWith("it")) return System.getProperty("standin.italian", "stubs/server/Italian.trie");
        if (dic.startsWith("fr")) return raw + "/french";
        if (dic.startsWith("sow") || dic.startsWith("uk")) return raw + "/sow";
        return raw + "/twl";
    }

    static synchronized int[] list(String dic) {
        String file = listFile(dic);
        if (!LISTS.containsKey(file)) {
            int[] nodes = null;
            File f = new File(file);
            if (!f.exists()) {
                File[] any = f.getParentFile() == null ? null : f.getParentFile().listFiles();
                for (int i = 0; any != null && i < any.length; i++) {
                    if (any[i].getName().startsWith(f.getName() + ".")) f = any[i];
                }
            }
            try (InputStream in = new FileInputStream(f)) {
                DataInputStream data = new DataInputStream(new java.io.BufferedInputStream(in));
                nodes = new int[(int) (f.length() / 4)];
                for (int i = 0; i < nodes.length; i++) nodes[i] = data.readInt();
            } catch (Exception e) {
                nodes = null;
            }
            LISTS.put(file, nodes);
        }
        return LISTS.get(file);
    }

    /** True if the word is in the list; with no list at hand every word passes. */
    public static boolean isWord(String dic, String word) {
        int[] nodes = list(dic == null ? "twl" : dic.toLowerCase());
        if (nodes == null || nodes.length == 0) return true;
        int node = nodes[nodes.length - 1];
        for (char ch : word.toLowerCase().toCharArray()) {
            int letter = ch - 'a' + 1;
            if (letter < 1 || letter > 26) return false;
            int index = node >>> 8;
            if (index == 0 || index >= nodes.length) return false;
            boolean found = false;
            while (index < nodes.length) {
                int n = nodes[index++];
                if ((n & 31) == letter) {
                    node = n;
                    found = true;
                    break;
                }
                if ((n & (1 << 7)) != 0) break;
            }
            if (!found) return false;
        }
        return (node & (1 << 6)) != 0;
    }

    /** Words of the list that start with a prefix, in order, at most max of them. */
    public static List<String> wordsFrom(String dic, String prefix, int max) {
        List<String> out = new ArrayList<String>();
        int[] nodes = list(dic == null ? "twl" : dic.toLowerCase());
        if (nodes == null || nodes.length == 0) return out;
        collect(nodes, nodes[nodes.length - 1], new StringBuilder(), prefix.toLowerCase(), out, max);
        return out;
    }

    static void collect(int[] nodes, int node, StringBuilder sb, String prefix, List<String> out, int max) {
        if (out.size() >= max) return;
        if ((node & (1 << 6)) != 0 && sb.length() >= prefix.length()) out.add(sb.toString());
        int index = node >>> 8;
        while (index > 0 && index < nodes.length && out.size() < max) {
            int n = nodes[index++];
            char ch = (char) ('a' + (n & 31) - 1);
            if (sb.length() >= prefix.length() || prefix.charAt(sb.length()) == ch) {
                sb.append(ch);
                collect(nodes, n, sb, prefix, out, max);
                sb.setLength(sb.length() - 1);
            }
            if ((n & (1 << 7)) != 0) break;
        }
    }
}
