/*
 * Assembles the display tokens of a worked step. Callers append literal tokens, and an index
 * records a placeholder at the current end of the token list. Rendering fills each placeholder
 * either with the CellStore's tokens for that index or with a supplied expression's lines,
 * bracketing by the entry's mode. It then copies the list and deletes the inserted tokens so the
 * template can render again. Entries are kept in append order, which is increasing position, so a
 * running offset shifts each later insertion point.
 */
package symbolic.algebra;

import app.calc.CellStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StepBuilder {

    LinkedHashMap<Integer, ArrayList<StepEntry>> entriesByPosition = new LinkedHashMap<>();
    ArrayList<StepEntry> entries = new ArrayList<StepEntry>();
    CellStore formatter;
    ArrayList<String> lines;

    public StepBuilder(CellStore formatter){
        this.formatter = formatter;
        this.lines = new ArrayList<>();
    }

    public StepBuilder appendToken(String token){
        // An index of -1 means the tokens are literal and no placeholder is recorded.
        return appendToken(token, -1);
    }

    public StepBuilder appendToken(String token, int index){
        return appendToken(token, index, StepEntry.DisplayMode.IfNotNaturalOrPI);
    }

    public StepBuilder appendToken(String token, int index, StepEntry.DisplayMode mode){
        return appendTokens(new String[] {token}, index, mode);
    }

    public StepBuilder appendTokens(String[] tokens){
        return appendTokens(tokens, -1);
    }

    public StepBuilder appendTokens(String[] tokens, int index){
        return appendTokens(tokens, index, StepEntry.DisplayMode.IfNotNaturalOrPI);
    }

    public StepBuilder appendTokens(String[] tokens, int index, StepEntry.DisplayMode mode){

        for(String token: tokens){
            lines.add(token);
        }

        if(index != -1) {

            StepEntry entry = new StepEntry(index);
            // Position is taken after the tokens are added. For example, appendToken("+", 3) with
            // two lines already present adds "+" as the third line and records position 3, right
            // after it.
            entry.setPosition(lines.size());
            entry.setMode(mode);

            entries.add(entry);
        }
        return this;
    }

    /**
     * The raw Map cast selects this overload when passing null.
     */
    public String[] render() {
        return renderWithSubstitutions((Map)null);
    }

    public String[] renderWithSubstitutions(Map<Integer, Expression> substitutions) {
        // Stored positions refer to the template without insertions, so offset adds the tokens
        // already inserted for earlier entries.
        int offset = 0;

        for(StepEntry entry: entries){

            // end starts at the entry's own position and grows by each token inserted for it. The
            // cleanup loop below removes exactly that span.
            int end = entry.getPosition();

            StepEntry.DisplayMode mode = entry.getMode();

            if(substitutions == null || !substitutions.containsKey(entry.getIndex())){

                String[] tokens = formatter.lookup(entry.getIndex());

                // Wraps in brackets unless hidden, a single token, subscripted, coloured, already
                // bracketed or a root in IfNotSimpleOrRoot mode. These comparisons compare string
                // contents.
                boolean parenthesize = mode != StepEntry.DisplayMode.NotDisplay &&
                         tokens.length > 1 && !FormulaTags.subStart.equals(tokens[1]) &&
                        !"<color>".equals(tokens[0]) &&
                        !("(".equals(tokens[0].trim()) && ")".equals(tokens[tokens.length - 1].trim())) &&
                        !(mode == StepEntry.DisplayMode.IfNotSimpleOrRoot && FormulaTags.sqrtStart.equals(tokens[0].trim()));

                if(parenthesize){
                    // Each token is inserted at position + offset and offset then advances, so the
                    // bracket, the tokens and the closing bracket land in order.
                    lines.add(entry.getPosition() + offset, "(");
                    offset++;
                    end++;
                }

                for(String token: tokens){
                    lines.add(entry.getPosition() + offset, token);

                    end++;
                    offset++;
                }

                if(parenthesize) {
                    lines.add(entry.getPosition() + offset, ")");

                    offset++;
                    end++;
                }
            }
            else {
                Expression substituted = substitutions.get(entry.getIndex());
                ArrayList<String> additional = substituted.getLines();

                // && binds tighter than ||, so each mode is tested only with its own conditions,
                // and NotDisplay never brackets.
                boolean parenthesize = mode == StepEntry.DisplayMode.IfNotSimple && !Sum.isPositiveUnit(substituted) ||
                        mode == StepEntry.DisplayMode.IfNotSimpleOrRoot && !Sum.isPositiveUnit(substituted) && !Sum.isSimpleFraction(substituted) ||
                        mode == StepEntry.DisplayMode.IfNotNaturalOrPI && !Sum.isUnitPositive(substituted);

                if(parenthesize) {
                    // Inserting ")" first, then the lines, then "(" at the same index pushes each
                    // earlier insert right, giving "(", the lines, ")".
                    lines.add(entry.getPosition() + offset, ")");
                    lines.addAll(entry.getPosition() + offset, additional);
                    lines.add(entry.getPosition() + offset, "(");

                    end += additional.size() + 2;
                    offset += additional.size() + 2;
                }
                else {
                    lines.addAll(entry.getPosition() + offset, additional);

                    end += additional.size();
                    offset += additional.size();
                }
            }

            entry.setEnd(end);
        }

        // The copy is taken before cleanup, so the caller keeps the filled tokens.
        String[] result = new String[lines.size()];
        lines.toArray(result);

        // remove the inserted tokens again so the builder can be rendered repeatedly
        for(StepEntry entry: entries){

            int end = entry.getEnd();
            int i = entry.getPosition();

            // Earlier entries are removed first, which restores later entries' original positions.
            // Removing repeatedly at index i then deletes end - position tokens.
            while(i < end){
                lines.remove(i);
                end--;
            }

            entry.setEnd(0);
        }

        return result;
    }

}
