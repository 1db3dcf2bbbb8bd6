/*
 * Sends the host a forward step, onPageStepped(false), when the right arrow is clicked, unless no
 * listener is attached.
 */
package pl.norletra.kimwidget.view.pager;

import android.view.View;

class NextArrowListener implements View.OnClickListener {
	
	final BasePageFragment fragment;
	
	NextArrowListener(BasePageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.listener != null) {
			fragment.listener.onPageStepped(false);
		}
	}
	
}
