package com.solvemex.gamesdk.util;

import com.facebook.AccessToken;

public class AccessTokenUtils {

	/**
	 * The current Facebook access token, or null when nobody is signed in.
	 */
	public static String getAccessToken() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		return token == null ? null : token.getToken();
	}
}
