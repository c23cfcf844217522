/*
 * Starts the main screen, checks that its navigation shows the four tab titles in their order, and
 * checks that only the first tab's frame becomes visible.
 */
package de.renberel.app;

import static org.junit.Assert.assertEquals;

import android.view.View;

import de.renberel.app.activities.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MainActivityTest extends AppTest {

	@Test
	public void opensWithFourTabsAndShowsTheFirstFrame() throws Exception {
		MainActivity activity = startMain();
		List<String> tabs = visibleTexts(activity.findViewById(R.id.mainNavigation));
		// The navigation also shows separator texts between the titles; dropping them leaves only
		// the tab titles to compare.
		tabs.removeAll(Arrays.asList("|"));
		assertEquals(Arrays.asList("Tests", "Apps", "Blog", "Forum"), tabs);
		waitFor(() -> activity.findViewById(R.id.frameTests).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.frameApps).getVisibility());
	}
}
