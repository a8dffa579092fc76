package app.game2;

import android.text.Editable;
import android.text.Html;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;

import java.util.Vector;

import org.xml.sax.XMLReader;

/**
 * Tag handler that adds bullet or numbered formatting to list items inside ul and ol.
 */
public class ListTagHandler implements Html.TagHandler {

    // Keeps track of lists (ol, ul). On bottom of Stack is the outermost list
    // and on top of Stack is the most nested list
    private Vector<String> openTags = new Vector<String>();
    // Running number of the current ordered list item
    private int orderedIndex = 0;
    // Running number of each enclosing list, restored when a nested list closes
    private Vector<Integer> savedIndexes = new Vector<Integer>();

    public ListTagHandler() {}

    public void handleTag(boolean opening, String currentTag, Editable currentOutput,
        XMLReader xmlReader) {
      
      if (currentTag.equals("ul") || currentTag.equals("ol")
          || currentTag.equals("dd")) {
        if (opening) {
          openTags.add(currentTag);
          savedIndexes.add(orderedIndex);
          // A new list starts its own numbering at 1.
          orderedIndex = 0;
        } else {
          int i = openTags.lastIndexOf(currentTag);
          if (i >= 0) {
            openTags.remove(i);
            // The enclosing list resumes its numbering after a nested list ends.
            orderedIndex = savedIndexes.remove(savedIndexes.size() - 1);
          }
        }
      } else if (currentTag.equals("li") && !opening) {
        appendListItem(currentOutput);
      }
    }

    /**
     * An li that closes with no list open makes lastElement throw NoSuchElementException.
     */
    private void appendListItem(Editable output) {
      if (openTags.lastElement().equals("ul")) {
        output.append("\n");
        String[] split = output.toString().split("\n");
        int lastIndex = split.length - 1;
        // Start is just after the previous newline. For "a\nb" the output becomes "a\nb\n", and
        // start = 4 - 1 - 1 = 2.
        int start = output.length() - split[lastIndex].length() - 1;
        // Indent is 15 per open list, so two nested lists give 30.
        output.setSpan(new BulletSpan(openTags.size() * 15), start,
            output.length(), 0);

      } else if (openTags.lastElement().equals("ol")) {
        orderedIndex++;
        output.append("\n");
        String[] split = output.toString().split("\n");
        int lastIndex = split.length - 1;
        int start = output.length() - split[lastIndex].length() - 1;
        // The number is inserted before the span is set, so the span covers it.
        output.insert(start, orderedIndex + ". ");
        output.setSpan(new LeadingMarginSpan.Standard(openTags.size() * 15),
            start, output.length(), 0);
      }
    }

  }
