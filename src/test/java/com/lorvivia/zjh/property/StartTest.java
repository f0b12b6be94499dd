package com.lorvivia.zjh.property;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lorvivia.zjh.property.activity.GuideActivity;
import com.lorvivia.zjh.property.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: launch, log in, main screen, log out. */
public class StartTest extends AppTest {
	@Test
	public void launchWithNoSavedLoginShowsTheLoginScreen() {
		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		passTime(600);
		assertEquals(LoginActivity.class, next(guide).getClass());
	}
}
