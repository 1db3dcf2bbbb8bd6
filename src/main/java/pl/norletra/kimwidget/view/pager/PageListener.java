/*
 * Callbacks the activity hosting the page fragments implements to handle page selection and
 * stepping.
 */
package pl.norletra.kimwidget.view.pager;

public interface PageListener {
	public void onPageSelected(int position);
	public void onPageStepped(boolean prev);
	public void onReload();
}
