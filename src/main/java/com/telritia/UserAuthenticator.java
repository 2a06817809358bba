/*
 * Account authenticator whose only working step is adding an account. It hands back an intent for
 * UserActivity rather than a finished account. Confirming or updating credentials, fetching tokens
 * and editing properties each throw UnsupportedOperationException. A feature query always answers
 * false, and a token label is always null.
 */
package com.telritia;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The authenticator of the "com.telritia" accounts that User.login adds. Adding an account opens
 * the login screen; the account has no tokens, properties or features.
 */
public class UserAuthenticator extends AbstractAccountAuthenticator
{
	private Context context;

	public UserAuthenticator(Context context)
	{
		super(context);
		this.context = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options)
	{
		// The "fragment" extra is passed to UserActivity with the value 5 as it stands.
		Intent intent = new Intent(this.context, UserActivity.class);
		intent.putExtra("fragment", 5);
		Bundle bundle = new Bundle();
		// An intent returned under KEY_INTENT makes AccountManager launch that screen so the user
		// can finish adding the account.
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String getAuthTokenLabel(String authTokenType)
	{
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
	{
		// This answers false for any feature list, including an empty one.
		Bundle bundle = new Bundle();
		bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return bundle;
	}
}
