/*
 * Sends the host a backward step, onPageStepped(true), when the left arrow is clicked, unless no
 * listener is attached.
 */
package pl.norletra.kimwidget.view.pager;

import android.view.View;

class PrevArrowListener implements View.OnClickListener {
	
	final BasePageFragment fragment;
	
	PrevArrowListener(BasePageFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		if (fragment.listener != null) {
			fragment.listener.onPageStepped(true);
		}
	}

}
