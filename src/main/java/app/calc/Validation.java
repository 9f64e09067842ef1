/*
 * Collects the messages for one validated value, storing each distinct message once and recording
 * whether any error was added. getText joins the message texts with newlines.
 */
package app.calc;

import java.util.ArrayList;

public class Validation
{
    private ArrayList<Message> messages;

    /**
     * Value parameters
     */
    private String params[];

    /**
     * Validated value index.
     */

    private int index;
    /**
     * Set by the first Error message and never cleared.
     */
    private boolean hasError;

    public Validation(int index, String[] params)
    {
        setIndex(index);
        setParams(params);
    }

    public void setParams(String[] params)
    {
        this.params = params;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public void addMessage(Message message)
    {
        if (messages == null)
        {
            messages = new ArrayList<Message>();
        }
        // Uses Message.equals, so only a message with the same severity and text counts as a
        // duplicate.
        if (!containsMessage(message))
        {
            messages.add(message);
        }
        if (message.getSeverity() == Message.Severity.Error && !hasError)
        {
            hasError = true;
        }
    }

    public boolean hasErrors()
    {
        return hasError;
    }

    public String getText()
    {
        if (messages != null)
        {
            StringBuilder sb = new StringBuilder();
            for (Message m : messages)
            {
                sb.append(m.getText());
                sb.append("\n");
            }
            // remove trailing newline
            sb.replace(sb.length() - 1, sb.length(), "");

            return sb.toString();
        }
        else
        {
            // With no messages, the result is an empty string.
            return "";
        }
    }

    private boolean containsMessage(Message message)
    {
        boolean result = false;
        for (Message m : messages)
        {
            if (m.equals(message))
            {
                result = true;
                break;
            }
        }
        return result;
    }
}
