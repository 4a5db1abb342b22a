/*
 * Stand-in for the ad service's banner view (com.google.ads.AdView): the ad service can't be had
 * here. It is a view of the banner's size that shows it is a placeholder banner; loadAd fetches
 * nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private final AdSize adSize;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		setBackgroundColor(0xFF424242);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
	}

	public void loadAd(AdRequest request) {
		setText("Placeholder banner");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = adSize.width < 0 ? MeasureSpec.getSize(widthMeasureSpec) : (int) (adSize.width * density);
		setMeasuredDimension(width, (int) (adSize.height * density));
	}
}
