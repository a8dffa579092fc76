package app.game2;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The friends lists are kept sorted with PlayerNameComparator: by full name, ignoring case. */
public class FriendOrderTest {
	@Test
	public void friendsAreSortedByNameIgnoringCase() {
		List<PlayerEntry> friends = new ArrayList<>(Arrays.asList(
				new PlayerEntry("c@x", "3", "carol", false, null),
				new PlayerEntry("a@x", "1", "Alice", false, null),
				new PlayerEntry("b@x", "2", "bob", false, null)));
		Collections.sort(friends, new PlayerNameComparator());
		assertEquals("Alice", friends.get(0).getFullName());
		assertEquals("bob", friends.get(1).getFullName());
		assertEquals("carol", friends.get(2).getFullName());
	}
}
