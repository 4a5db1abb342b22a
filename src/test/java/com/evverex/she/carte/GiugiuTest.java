package com.evverex.she.carte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.AdView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GiugiuTest {
	@Test
	public void buildsScaledImagesAndLabelsUnderABanner() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FlashAccess.copyFile("src/main/bundle/mail.png", activity.getFilesDir() + "/logo.png");
		FlashAccess.txtSaver("{\"default\":{\"contentWidth\":320,\"contentHeight\":480,\"contentBackground\":\"logo.png\",\"views\":["
				+ "{\"class\":\"UIButton\",\"name\":\"logo\",\"image\":\"logo.png\",\"imageMode\":2,\"x\":10,\"y\":20,\"w\":160,\"h\":96},"
				+ "{\"class\":\"UIButtonLabelView\",\"name\":\"title\",\"image\":\"logo.png\",\"imageMode\":1,\"x\":160,\"y\":240,\"w\":160,\"h\":48,"
				+ "\"fontColor\":\"#336699\",\"align\":\"center\",\"i18nValue\":\"Sign In\"},"
				+ "{\"class\":\"UIButtonLabelView\",\"name\":\"body\",\"image\":\"none.png\",\"imageMode\":0,\"x\":0,\"y\":300,\"w\":320,\"h\":200,"
				+ "\"linesNumber\":5,\"numberOfLines\":3,\"fontColor\":\"FF000000\",\"align\":\"right\",\"i18nValue\":\"Today #NOW\"},"
				+ "{\"class\":\"Unknown\",\"name\":\"skipped\"}]}}", activity.getFilesDir() + "/layout.json");
		Giugiu giugiu = new Giugiu();
		giugiu._activity = activity;
		giugiu.adsBanner = true;
		giugiu.densityDpi = 160;
		giugiu.globalViewWidth = 640;
		// 1035 less the status bar (25) and the banner (50) at medium density: twice the design height
		giugiu.globalViewHeight = 1035;
		giugiu.init("layout.json");

		assertEquals(Arrays.asList("logo", "title", "titletext", "body", "bodytext"), giugiu.viewName);
		assertTrue(giugiu.linLay.getChildAt(0) instanceof AdView);
		assertEquals(giugiu.absoluteLayout, giugiu.linLay.getChildAt(1));
		assertTrue(giugiu.absoluteLayout.getBackground() != null);

		ImageView logo = (ImageView) giugiu.absoluteLayout.findViewById(Math.abs("logo".hashCode()));
		AbsoluteLayout.LayoutParams box = (AbsoluteLayout.LayoutParams) logo.getLayoutParams();
		assertEquals(Arrays.asList(20, 40, 320, 192), Arrays.asList(box.x, box.y, box.width, box.height));
		assertEquals(ImageView.ScaleType.CENTER_CROP, logo.getScaleType());
		assertTrue(logo.getDrawable() != null);

		TextView title = (TextView) giugiu.absoluteLayout.findViewById(Math.abs("titletext".hashCode()));
		assertEquals("Sign in", title.getText().toString());
		assertEquals(0xFF336699, title.getCurrentTextColor());
		assertEquals(Gravity.CENTER, title.getGravity());
		assertEquals(86f, title.getTextSize(), 0);

		TextView body = (TextView) giugiu.absoluteLayout.findViewById(Math.abs("bodytext".hashCode()));
		assertEquals(3, body.getMaxLines());
		assertEquals(130f, body.getTextSize(), 0);
		assertEquals(Gravity.RIGHT, body.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertTrue(body.getText().toString().startsWith("Today "));
		assertFalse(body.getText().toString().contains("#NOW"));

		giugiu.adsBanner = false;
		giugiu.init("layout.json");
		assertEquals(1, giugiu.linLay.getChildCount());
	}
}
