/*
 * Receives a picked suggestion's position and each trimmed query long enough to search.
 */
package pl.norletra.kimwidget.view.widget.inputview;

public interface WebAutoCompleteListener {
    public void onItemSelected(int position);
    public void onTextEntered(String text);
}
