/*
 * Holds a word trie as a static array of packed int edges read from a raw resource, and looks
 * words up in it. Each edge keeps a letter code in its low five bits, word-end and last-sibling
 * flags, and its child list index above bit INDEX. loadtrie must set edges and root before
 * traverse or findWord runs; reset drops the array.
 */
package com.mirenor.robot;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

import java.io.DataInputStream;
import java.io.InputStream;

public class Dictionary implements AIConstants {
	
	static int[] edges;
	static int root;
	static byte dict = DIC_TWL;
	static final int SIZEOFINT = 4;

	/**
	 * Follows the trie from the given edge along the letters of the word.
	 * Returns the edge of the last letter, or 0 if the path does not exist.
	 */
	
	static int traverse(int edge, String aWord) {
	  	char word[] = aWord.toCharArray();
	  	int c = 0x00,pos=0x00;
	  	
		int[] edgeptr = edges;
		// Lower-case letters map to codes 1 to 26; a character whose code masks to 0 ends the walk
		// early.
		while (pos < word.length && (c = ((word[pos] - 'a' + 1) & CHAR)) != 0) {
		    int index = edge >> INDEX;
			if (index != 0) {
			    while (true) {
					edge = edgeptr[index++];
					if ((edge & CHAR ) == c)
					    break;
					// Siblings sit next to each other, so reaching the LAST-flagged sibling
					// without a match means the letter is absent.
					if ((edge & LAST) !=0) {edge = 0; break;}
			    }
			} else {edge=0;break;} 
			pos++;

		}
		return edge;
    }
	
	public static boolean findWord(String aWord) {
		int edge = traverse(root, aWord);
		if((edge & TERM) != 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Loads the word trie from the raw resource; the root edge is the last one stored.
	 */
	
	public static void loadtrie(byte dic, MainActivity mBaseActivity) {
		try {
			dict = dic;
			edges = new int[MAX_SOW_EDGES + 1];
			InputStream insowpods = mBaseActivity.getResources().
										openRawResource(dic == DIC_TWL ? R.raw.twl : R.raw.sow);
			DataInputStream indatasowpods = new DataInputStream(insowpods);
			for(int j=0;j<MAX_SOW_EDGES;j++)
			{
				edges[j] = indatasowpods.readInt();
			}
			// The root is the final int read, and the same edge count is read for either
			// dictionary.
			root = edges[MAX_SOW_EDGES - 1];
	
			indatasowpods.close();
			insowpods.close();
	
		} catch (Exception e) {
		   
		} 
	 }
	
	public static void reset() {
		edges = null;
		System.gc();
	}
		
	
	public static String maskToString(int mask) {
		String s = "";
		// Bit k stands for letter k, so a mask with bits 1 and 3 set gives "AC".
		for (int k = 1; k <= 26; k++)
		    if ((mask & 1<<k) != 0) s = s + letterToString(k);
		return s;
	}
	
	public static String letterToString(int code) {
		String s;
		if (code == 0) s = ".";
		else {
		    s = String.valueOf((char)((code & CHAR ) + 

					    'A' - 1));
		    s = s + (((code & BLANKBIT) != 0) ? "*" : "");
		}
		return s;
	}
		
	public static int byteArrayToInt(byte[] b, int offset)
	{
		   int value = 0;
		   for (int i = 0; i < 4; i++) {
		       int shift = (4 - 1 - i) * 8;
		       // Bytes are read big-endian, so 00 00 01 02 at the offset give 258.
		       value += (b[i + offset] & 0x000000FF) << shift;
		   }
		   return value;
	}
	
}
