package app.game;

import static org.junit.Assert.assertEquals;

import com.mirenor.Mirenor.GameBoardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.game2.PlayerConfig;
import app.game2.RobotGame;

/** The computer's move: the best legal play of its rack, scored with the board's premium squares. */
@RunWith(RobolectricTestRunner.class)
public class RobotMoveTest {
	@Test
	public void theComputerFindsTheBestLegalMoveAndScoresIt() {
		GameBoardActivity activity = Robolectric.buildActivity(GameBoardActivity.class).get();
		Dictionary.loadDictionary((byte) 1, activity);
		// The expert keeps every move; its rack is one S, and READING lies across row 8 from the centre to column 14.
		RobotGame robot = new RobotGame(activity, new GameStore("S"), new PlayerConfig("LEX_ROBOT,0,5,twl"), "s", "");
		robot.placeLetters("R|7|7,E|7|8,A|7|9,D|7|10,I|7|11,N|7|12,G|7|13,");
		Play play = robot.computerMove();
		// READINGS, the S on the triple-word corner of row 8: (R1 E1 A1 D2 I1 N1 G2 S1) x 3 = 30 (a two-letter word the S makes under a letter scores 2).
		assertEquals(30, play.id);
		assertEquals(1, play.getTiles().size());
		Tile s = play.getTiles().get(0);
		assertEquals("S", Dictionary.formatLetter(s.getLetter()));
		assertEquals(8, s.getPosition().getRow());
		assertEquals(15, s.getPosition().getCol());
		assertEquals("r", robot.lastMoveType);
	}
}
