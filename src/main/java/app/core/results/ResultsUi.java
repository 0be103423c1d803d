/*
 * Holds only an empty nested Callback interface, with no methods.
 */
package app.core.results;

public class ResultsUi {
    public interface Callback {
    }
}
