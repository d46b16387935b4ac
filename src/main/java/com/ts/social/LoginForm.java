package com.ts.social;

import android.app.Activity;

// SKELETON: to be written for issue 3
public class LoginForm {
	public static ILoginUpdate loginUpdate = null;

	public static void showLoginForm(final Activity activity) {
	}

	public static void showCreateForm(final Activity activity) {
	}
}
