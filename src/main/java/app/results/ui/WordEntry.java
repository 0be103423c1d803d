package app.results.ui;

/**
 * Entry type of the per-page cache in UiState.
 */
public class WordEntry {
}
