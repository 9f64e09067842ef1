package ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class TextRenderer {

	/**
	 * Draws the text within a specific boundaries, adding "..." at the end if it does not fit completely
	 * @param canvas 			Canvas where the text is drawn
	 * @param text 				String of text to be drawn
	 * @param left 				Leftmost limit of the text
	 * @param right 			Rightmost limit of the text
	 * @param baseline 			Baseline of the text to be displayed
	 * @param paint 			Properties of the text to be drawn
	 * @param centerHorizontal	Calculates the start of the text in order it appears centered
	 */
	public static void drawEllipsizedText(Canvas canvas, String text, float left, float right, float baseline, Paint paint, boolean centerHorizontal) {
		// Null and empty text draw nothing; the method returns before any measuring.
		if (text == null || text.compareTo("") == 0) return;
		
		float width = right - left;
	    float circle = width/2;		// Half of the available width

	    float textwidth = paint.measureText(text);
	    float ellipsiswidth = paint.measureText("...");

	    // Only text wider than the box is cut. Text that fits is drawn unchanged, ellipsis width
	    // included or not.
	    if (textwidth > width) {
    		// breakText counts the characters that fit in the width left after reserving room for
    		// the ellipsis. For example, a 100 px box with a 12 px ellipsis leaves 88 px for the
    		// text.
    		int len = paint.breakText(text, true, width - ellipsiswidth, null);
    		
	    	// substring(0, len-1) keeps one character fewer than breakText allowed, so the
	    	// ellipsis has some spare room. When even the ellipsis cannot fit, len is 0 and
	    	// nothing is drawn.
	    	if (len > 0)
	    		text = text.substring(0,len-1) + "...";
	    	else
	    		text = null;
	    }

	    if (text != null) {
	    	
	    	// The measure is taken again on the shortened string, so it is the ellipsized text
	    	// that gets centered. The extra -1 moves it one pixel to the left.
	    	if (centerHorizontal)
	    		canvas.drawText(text, left + circle - (paint.measureText(text)/2) - 1, baseline, paint);
	    	else
	    		canvas.drawText(text, left, baseline, paint);
		    
	    }
		
	}
	

	/**
	 * Draws the text within a specific boundaries, wrapping up to a maximum number of lines.
	 * The lines are always centered horizontally and the block is centered vertically.
	 * @param canvas 				Canvas where the text is drawn
	 * @param text 					String of text to be drawn
	 * @param left 					Leftmost limit of the text
	 * @param right 				Rightmost limit of the text
	 * @param top 					Top limit of the text
	 * @param bottom 				Bottom limit of the text
	 * @param paint 				Properties of the text to be drawn
	 * @param centerHorizontal		Not used; the lines are always centered
	 * @param maxLines				Max number of lines allowed
	 * @return						Parameter y after the last line drawn, or top if nothing is drawn
	 */
	public static float drawWrappedText(Canvas canvas, String text, float left, float right, float top, float bottom, Paint paint, boolean centerHorizontal, int maxLines) {

		float baseline = top;							// Returned unchanged when nothing is drawn

		if (text != null) {
		
		    int i = 0;
		    // Runs of spaces produce empty words, and those add extra spaces to a line.
		    String [] words = text.split(" ");				// Splits words by the whitespace
		    float lineHeight = paint.getTextSize();			// Line height expressed in pixels
		    
		    float widthfactor = right - left;				// Available width for each line
		    float availableheight = bottom - top;

		    // A box with zero or negative height draws nothing and returns top.
		    if (availableheight > 0) {
		    	String acumulatedline = "";		// Lines that have been already processed
			    String testline = "";			// Acumulated text for the line (testline)
			    String lastline;				// Last line
			    List<String> vecLines = new ArrayList<String>();
			    
			    int iterations;					// Word iterations that fit into the box
			    
			    // Each pass of the outer loop builds one line. The inner loop adds words until one
			    // overflows or the words run out.
			    while(i < words.length){
			        boolean newline=false;		// Has a line been processed?
			        testline="";
			        lastline = null;
			        iterations = 0;
	
			        // While there are more words to check and we've not processed a line yet (going this way ensures that at least one word is writen)
			        while(!newline) {
			            if(i<words.length) {
			            	
							if (testline.equals(""))
			            		testline = "";
			            	else
			            		testline += ' ';
			            	
			                testline += words[i];
			                iterations++;
			    	
			                if (paint.measureText(testline) > widthfactor) {		// if the line does not fit left/right
			                	
			                	// A single word wider than the box still becomes its own line, and
			                	// drawEllipsizedText shortens it later. Without this step the loop
			                	// would never move past that word.
			                	if (iterations == 1) {
			                		lastline = testline;
			                		i++;
			                	}
			                
			                    // This guards against an overflow when no word has been consumed
			                    // yet. Here i is already 1 after the check above, so this branch
			                    // is reached only through that state.
			                    if(i == 0) {	// No word consumed yet, keep the whole line and stop
			                    	lastline = testline;
			                        i=words.length;
			                    }

		                    newline = true;
			                } else {				// If the line "still fits", then use it
			                	
		                		i++;
		                		lastline = testline;
		                			                    
					            if (!acumulatedline.equals("")) {
					            	testline += ' ';
					            }
					            
					            // acumulatedline grows with every word that fits. Comparing its
					            // length to text.length() decides whether words remain and the
					            // last line needs "...".
					            acumulatedline += testline + ' ';
			                }
			                	                
			            } else {
			                newline = true;
			            }
			    		
			        }
	
			        if (lastline != null) {
			        	
			        	// The ellipsis is added only on the line that fills maxLines. Lines beyond
			        	// maxLines are still collected but are never drawn.
			        	if (vecLines.size() == maxLines-1 && acumulatedline.length() < text.length()) vecLines.add(lastline + "...");
			        	else vecLines.add(lastline);
			        	
			        }

			    }	// finish while
			    
			    int numLinesReals = Math.min(maxLines, vecLines.size());
			    // The block is centered vertically. For example, 3 lines of 20 px in a 100 px box
			    // give a first baseline of top + 50 - 30 = top + 20.
			    baseline = top + (availableheight)/2 - (lineHeight/2) * numLinesReals;

			    for(int l=0;l<numLinesReals;l++) {
			    	drawEllipsizedText(canvas, vecLines.get(l), left, right, baseline, paint, true);
			       baseline += lineHeight;
			    }
			    
		    }

		}
	    
	    return baseline;
	 }

	
}
