/*
 * Drives AppRater.app_launched against Robolectric's shared preferences and dialog shadows,
 * backdating the stored first launch to control the day limit. The tests check when the dialog
 * appears, what "Оценить" opens, and that "Нет, спасибо" stops all later prompts.
 */
package ru.drarero.SecretSEO;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	/**
	 * A plain activity serves as the context, so the preferences and started intents are those of
	 * the test package.
	 */
	private final Activity app = Robolectric.buildActivity(Activity.class).setup().get();

	private void launch(int times) {
		for (int i = 0; i < times; i++)
			AppRater.app_launched(app);
	}

	/**
	 * Overwrites date_firstlaunch, which app_launched only sets when it reads zero, so it must
	 * come after at least one launch to stick.
	 */
	private void firstLaunchDaysAgo(int days) {
		app.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
				.putLong("date_firstlaunch", System.currentTimeMillis() - days * 24L * 60 * 60 * 1000).commit();
	}

	@Test
	public void asksOnlyOnceEnoughLaunchesAndDaysHavePassed() {
		// Six launches stay below the limit of seven whatever the date, so backdating afterwards
		// still leaves no dialog.
		launch(6);
		firstLaunchDaysAgo(3);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The seventh launch now meets both limits.
		launch(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent rate = shadowOf(app).getNextStartedActivity();
		// The market link is built from the package name.
		assertEquals("market://details?id=ru.drarero.SecretSEO", rate.getDataString());
	}

	@Test
	public void tooFewDaysOrNeverMeanNoDialog() {
		// Ten launches with a first launch of just now fail the day limit, so no dialog appears.
		launch(10);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// After backdating five days, the eleventh launch prompts.
		firstLaunchDaysAgo(5);
		launch(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The shadow is cleared so that the null check below can only see dialogs raised after the
		// refusal.
		ShadowAlertDialog.reset();
		launch(5);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
