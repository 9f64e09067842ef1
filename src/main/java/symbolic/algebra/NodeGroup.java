package symbolic.algebra;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A set of TokenNode items that represent a group, such as a list delimited by parentheses.
 */
public class NodeGroup implements Serializable
{
    private ArrayList<TokenNode> nodes;
    private String name;

    /**
     * @return Array list
     */
    public ArrayList<TokenNode> getNodes()
    {
        return nodes;
    }

    /**
     * Uses the node list of the given group.
     * @param group  Node group
     */
    public void setNodesFrom(NodeGroup group)
    {
        // Shares the other group's list instead of copying it, so later changes show up in both
        // groups. A null group leaves this group unchanged.
        if (group != null)
            nodes = group.getNodes();
    }

    /**
     * Gets the name.
     * @return String value
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name.
     * @param group  String value
     */
    public void setName(String group)
    {
        this.name = group;
    }

    /**
     * Gets the nodes.
     * @return Array list
     */
    public ArrayList<TokenNode> ensureNodes()
    {
        if (nodes == null)
            nodes = new ArrayList<TokenNode>();

        return nodes;
    }

    /**
     * Adds the specified node.
     * @param node  Token node object
     */
    public void addNode(TokenNode node)
    {
        if (nodes == null)
            nodes = new ArrayList<TokenNode>();

        if (node != null)
            nodes.add(node);
    }

    /**
     * Adds the nodes.
     * @param items  Array list
     */
    public void addNodes(ArrayList<TokenNode> items)
    {
        addNodesUpTo(items, -1);
    }

    /**
     * Adds the specified nodes.
     * @param items  Array list
     * @param maxOffset  Limit
     */
    public void addNodesUpTo(ArrayList<TokenNode> items, int maxOffset)
    {
        if (nodes == null)
            nodes = new ArrayList<TokenNode>();

        if (items != null)
        {
            // A maxOffset of -1 adds every item, duplicates included. Any other value keeps only
            // items whose level is at most maxOffset and skips items already present according to
            // TokenNode.equals.
            if (maxOffset == -1)
            {
                nodes.addAll(items);
            }
            else
            {
                for (TokenNode item : items)
                    if (item.getLevel() <= maxOffset && !nodes.contains(item))
                        nodes.add(item);
            }
        }
    }

    /**
     * Adds the nodes in the given group.
     * @param group  Node group
     * @param maxOffset  Limit
     * @see NodeGroup
     */
    public void addNodesFrom(NodeGroup group, int maxOffset)
    {
        if (group != null)
            addNodesUpTo(group.getNodes(), maxOffset);
    }

    /**
     * Appends the specified node.
     * @param node  Token node object
     */
    public void appendNode(TokenNode node)
    {
        addNode(node);
    }

    /**
     * Appends the nodes in the given group.
     * @param group  Node group
     * @see NodeGroup
     */
    public void appendGroup(NodeGroup group)
    {
        if (nodes == null)
            nodes = new ArrayList<TokenNode>();

        if (group != null && group.getNodes() != null)
            nodes.addAll(group.getNodes());
    }

    /**
     * Gets the specified node.
     * @param index  Offset
     * @return Token node
     * @see TokenNode
     */
    public TokenNode getNode(int index)
    {
        // Returns null only when no list exists yet. An index out of range still throws.
        return nodes != null ? nodes.get(index) : null;
    }

    /**
     * @return Integer value
     */
    public int size()
    {
        return nodes != null ? nodes.size() : 0;
    }

    /**
     * Removes the specified node.
     * @param index  Offset
     */
    public void removeNode(int index)
    {
        if (nodes != null)
            nodes.remove(index);
    }
}
