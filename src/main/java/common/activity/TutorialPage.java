/*
 * Immutable pair of a drawable resource id and the caption shown above it.
 */
package common.activity;

public class TutorialPage
{
	private int imageResource;
	private String text;		
	
	public TutorialPage(int imageResource,String text)
	{
		this.imageResource=imageResource;
		this.text=text;		
	}
	
	public int getImageResource() {
		return imageResource;
	}
	
	public String getText() {
		return text;
	}	
}
