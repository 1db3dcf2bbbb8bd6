package pl.norletra.kimwidget.view.widget.inputview;

/**
 * Interface definition of method concerning a WebAutoCompleteLayout
 *
 */
public interface AutoCompleteListener {
    /**
     * Both arguments are list positions, not ids.
     */
    public void onSuggestionPicked(int indexOfSelected, int indexOfProfile);
    public void onTextEntered(String string);
}
