/*
 * Placeholder record used by StepBuilder. The index chooses what fills it, position is its slot in
 * the unrendered token list, end marks where its inserted tokens stop during one render, and mode
 * controls bracketing. Only the index is fixed at construction; the rest are set through setters.
 */
package symbolic.algebra;

public class StepEntry {

    private int position;
    private int end;
    private DisplayMode mode;
    private int index;

    public int getIndex() {
        return index;
    }

    public enum DisplayMode {
        NotDisplay, IfNotSimple, IfNotSimpleOrRoot, IfNotNaturalOrPI
    }

    public StepEntry(int index){
        this.index = index;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public DisplayMode getMode() {
        return mode;
    }

    public void setMode(DisplayMode mode) {
        this.mode = mode;
    }
}
