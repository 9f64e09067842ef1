/*
 * Implemented by objects that refresh themselves when handed a ChangeEvent.
 */
package app.calc;

public interface Refreshable {
	void update(ChangeEvent event);
}
