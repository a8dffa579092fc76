package app.game;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Nodes are ints: bits 0-4 hold the letter, bit 6 marks end of word, bit 7 marks the last sibling,
 * and bits 8 and up hold the child list index.
 */
public class Dictionary {
	public static int[] nodes;
	static int rootNode;
	static byte language = 1;

	public static boolean isWord(String word) {
		int root = traverse(rootNode, word);
		// A failed traversal returns 0, which is never a word.
		return (root & 1 << 6) != 0;
	}

	public static String formatLetter(int letter) {
		if (letter == 0)
			return ".";
		// Codes 1..26 map to 'A'..'Z', and bit 5 marks a blank. For example, 35 gives "C*".
		return ((char) (65 + (letter & 31) - 1)) + ((letter & 1 << 5) != 0 ? "*" : "");
	}

	public static void loadDictionary(byte language, MainActivity activity) {
		InputStream ifp = null;
		int size = 0;
		try {
			if (language == 1) {
				ifp = activity.getResources().openRawResource(R.raw.twl);
				size = 134827;
			} else if (language == 2) {
				ifp = activity.getResources().openRawResource(R.raw.french);
				size = 104436;
			} else {
				ifp = activity.getResources().openRawResource(R.raw.sow);
				size = 190448;
			}
			Dictionary.language = language;
			// size is the node count, and the root is the last int read. The nodes are read into a
			// local array and published whole, so a reader never walks a half-read dictionary.
			int[] nodes = new int[(size + 1)];
			DataInputStream dis = new DataInputStream(ifp);
			int i = 0;
			for (; i < size; i++) {
				nodes[i] = dis.readInt();
			}
			rootNode = nodes[(size - 1)];
			Dictionary.nodes = nodes;
			dis.close();
			ifp.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loadDictionaryFile(String baseName,int size,MainActivity activity){
		InputStream ifp;
		try{
			unload();
			File file = new File(activity.getFilesDir(), baseName);
			rootNode = 0;
			nodes = new int[(size + 1)];
			ifp = new FileInputStream(file);
			DataInputStream dis = new DataInputStream(ifp);
			int i = 0;
			for (; i < size; i++) {
				try{
					// A failed read ends the load and is reported below.
					nodes[i] = dis.readInt();
				}catch(Exception e){throw e;}
			}
			rootNode = nodes[(size - 1)];
			dis.close();
			ifp.close();
		} catch (Exception e) {
			// A failed load leaves no dictionary, as a missing file does, not a half-read one.
			nodes = null;
			e.printStackTrace();
		}
	}

	/**
	 * Bit i stands for letter code i, for i from 1 to 26.
	 */
	public static String maskToLetters(int letters) {
		String ret = "";
		int i = 1;
		for (; i <= 26; i++) {
			if ((letters & 1 << i) != 0)
				ret += formatLetter(i);
		}

		return ret;
	}

	public static void unload() {
		nodes = null;
		System.gc();
	}

	static int traverse(int root, String word) {

		int[] nodes = Dictionary.nodes;
		int node = root;
		char[] chars;
		int n = (chars = word.toCharArray()).length;
		int i = 0;
		for (; i < n; i++) {
			// 'a' gives 1, and 'A' gives (-31 & 31) = 1 as well. A character mapping to 0 ends the
			// walk at the current node.
			byte letter = (byte) (chars[i] - 'a' + 1 & 31);
			if (letter == 0) {
				break;
			}
			// child list index is stored in the upper bits of the node
			int lIndex = node >> 8;
			if (lIndex == 0) {
				node = 0;
				break;
			}
			boolean endOfNode = false;
			boolean found = false;
			while (!found && !endOfNode) {
				found = (nodes[lIndex++] & 31) == letter;
				if (!found) {
					endOfNode = (nodes[(lIndex - 1)] & (1 << 7)) != 0;
					continue;
				}
			}
			if (found) {
				node = nodes[(lIndex - 1)];
				continue;
			} else {
				node = 0;
				break;
			}

		}
		return node;
	}

}
