/*
 * Forwards a click on the empty-page layout to the host's onPageSelected with the stored action
 * value, unless no listener is attached.
 */
package pl.norletra.kimwidget.view.pager;

import android.view.View;

class EmptyViewClickListener implements View.OnClickListener {
	
	final BasePageFragment fragment;
	private final int position;
	
	EmptyViewClickListener(BasePageFragment fragment, int position) {
		this.fragment = fragment;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		if (fragment.listener != null) {
			fragment.listener.onPageSelected(position);
		}
	}

}
