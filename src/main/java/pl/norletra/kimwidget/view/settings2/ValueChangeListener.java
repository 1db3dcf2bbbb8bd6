/*
 * Callback that receives a settings row's new int or boolean value along with the preference key
 * given to the row.
 */
package pl.norletra.kimwidget.view.settings2;

public interface ValueChangeListener {

	void onIntChanged(int value, String key);

	void onBooleanChanged(boolean value, String key);
}
