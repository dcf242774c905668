/*
 * Launches MyInfoActivity under Robolectric and checks that the about view shows the textAbout
 * string resource.
 */
package org.prinoren.android.rosary;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {

	@Test
	public void showsTheAboutText() {
		// setup() runs create, start and resume, so the layout is inflated before the view lookup.
		MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		TextView about = activity.findViewById(R.id.textViewAbout);
		assertEquals(activity.getText(R.string.textAbout).toString(), about.getText().toString());
	}
}
