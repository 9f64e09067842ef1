/*
 * Wraps an array of token strings together with a weight, a nesting level and a text style; the
 * tokens are the only part that can be changed after construction. Equality looks only at the
 * tokens, comparing them position by position after trimming whitespace, so weight, level and
 * style never affect it. NodeGroup.addNodesUpTo relies on this through contains to skip
 * duplicates, and it uses level as its cutoff.
 */
package symbolic.algebra;

import app.calc.TextStyle;
import java.io.Serializable;

/**
 * Individual token.
 */
public class TokenNode implements Serializable
{
    private String[] tokens;
	private int level = 0;
	private TextStyle kind = TextStyle.Normal;
	
	private int weight;
	
	public TokenNode(String[] tokens)
	{
		setTokens(tokens);
	}
	
	public TokenNode(String[] tokens, int weight)
	{
		setTokens(tokens);
		this.weight = weight;
	}
	
	public TokenNode(String[] tokens, int weight, int level)
	{
		setTokens(tokens);
		this.weight = weight;
		this.level = level;
	}

    /**
     * Creates an instance of this class.
     */
	public TokenNode(String[] tokens, int weight, int level, TextStyle kind)
	{
		setTokens(tokens);
		this.weight = weight;
		this.level = level;
		this.kind = kind;
	}

    /**
     * @return String array
     */
	public String[] getTokens()
	{
		return tokens;
	}

    /**
     * @param tokens  String array
     */
	public void setTokens(String[] tokens)
	{
		this.tokens = tokens;
	}
	
	public int getWeight()
	{
		return weight;
	}

    /**
     * @return Integer
     */
	public int getLevel()
	{
		return level;
	}

    /**
     * @return Text style
     */
	public TextStyle getKind()
	{
		return kind;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		boolean match = false;
		String[] otherTokens;
		boolean mismatch = false;
		int i;
		
		if (obj instanceof TokenNode)
		{
			otherTokens = ((TokenNode)obj).getTokens();
			// Two null token arrays count as equal, while a null array never equals a non-null
			// one.
			if (otherTokens == null && tokens == null)
			{
				match = true;
			}
			else
			{
				if (otherTokens != null && 
						tokens != null && 
						otherTokens.length == tokens.length)
				{
					for (i = 0; i < otherTokens.length && !mismatch; i++)
					{
						// Trimming makes " + " and "+" compare equal, and the loop stops at the
						// first position that differs.
						mismatch = !otherTokens[i].trim().equals(tokens[i].trim());
					}

					if (!mismatch)
					{
						match = true;
					}
				}
			}
		}
		
		return match;
	}
}
