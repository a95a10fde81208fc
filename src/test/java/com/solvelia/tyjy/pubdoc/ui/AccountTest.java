package com.solvelia.tyjy.pubdoc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.solvelia.tyjy.pubdoc.AppTestBase;

import org.junit.Test;

public class AccountTest extends AppTestBase {

	@Test
	public void logInStoresTheAccountAndOpensTheMainScreen() throws Exception {
		logIn();
		assertNotEquals("", app().getSharedPreferences("RCIM", Context.MODE_PRIVATE).getString("token", ""));
		assertEquals(PHONE, app().getSharedPreferences("GetDoctInfo", Context.MODE_PRIVATE).getString("username", ""));
	}
}
