/*
 * Pairs a severity with a text. Two messages are equal when both severity and text match, and
 * Validation uses this to drop duplicates.
 */
package app.calc;

public class Message
{
    public enum Severity
    {
        Ok, Error, Warning;
    }

    private Severity severity;
    private String text;

    public Message(Severity severity, String text)
    {
        this.severity = severity;
        this.text = text;
    }

    public Severity getSeverity()
    {
        return severity;
    }

    public String getText()
    {
        return text;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean result = false;

        if (obj instanceof Message)
        {
            Message m = (Message) obj;
            if (severity == m.getSeverity())
            {
                // compareTo returning 0 means the texts match exactly, including case.
                if (text.compareTo(m.getText()) == 0)
                {
                    result = true;
                }
            }
        }

        return result;
    }
}
