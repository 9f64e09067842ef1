/*
 * Callback that receives the key of the selected cell type.
 */
package app.keyboard;

public interface SelectionListener
{
    public void onValueSelected(int type);
}
