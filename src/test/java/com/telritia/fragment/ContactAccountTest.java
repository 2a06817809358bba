/*
 * Checks the contact form, login and registration against the ApiServer from StandIn. fill() types
 * texts into EditTexts in the order of an id array, and submitShows() clicks a button and waits
 * until the latest toast is exactly the expected text. CONTACT and REGISTER list the field ids in
 * the order the tests pass their texts. Results are read back from the server's messages list and
 * its "users" array, and the tests show the order in which each form reports its first problem.
 */
package com.telritia.fragment;

import static com.telritia.StandIn.waitFor;
import static com.telritia.fragment.Screens.intent;
import static com.telritia.fragment.Screens.next;
import static com.telritia.fragment.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.telritia.AboutUsActivity;
import com.telritia.ContactActivity;
import com.telritia.MainActivity;
import com.telritia.R;
import com.telritia.SearchActivity;
import com.telritia.StandIn;
import com.telritia.UserActivity;
import com.telritia.UserAuthenticator;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactAccountTest
{
	/**
	 * Texts are paired with ids by index and any text beyond the ids is ignored, which lets the
	 * registration steps carry the expected toast as a fifth string.
	 */
	private static void fill(Activity activity, int[] ids, String... texts)
	{
		for (int i = 0; i < ids.length; i++)
			((EditText) activity.findViewById(ids[i])).setText(texts[i]);
	}

	private static void submitShows(Activity activity, int submit, final String toast) throws Exception
	{
		activity.findViewById(submit).performClick();
		// Polls because the toast may come only after a request finishes, and compares it for
		// exact equality.
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static final int[] CONTACT = {R.id.contact_full_name, R.id.contact_email, R.id.contact_body};
	private static final int[] REGISTER = {R.id.login, R.id.password, R.id.password_repeat, R.id.email};

	@Test
	public void aboutAndContactOpenFromThePopupAndContactSendsThanksAndCloses() throws Exception
	{
		// Each screen is started with the intent Screens.next() gives for the previous screen and
		// menu label.
		Activity about = start(AboutUsActivity.class, next(AboutUsActivity.class, start(SearchActivity.class, intent(SearchActivity.class)), "O nas"));
		assertTrue(((android.widget.TextView) about.findViewById(R.id.about_us_version)).getText().toString().startsWith("Wersja "));
		Activity contact = start(ContactActivity.class, next(ContactActivity.class, about, "Kontakt"));
		fill(contact, CONTACT, "Jan Kowalski", "jan@example.com", "Proszę o więcej seriali.");
		submitShows(contact, R.id.contact_submit, "Twoja wiadomość została wysłana. Dziękujemy.");
		// A successful send finishes the contact screen.
		assertTrue(contact.isFinishing());
		// The last message the server received; its three fields are joined with "|" for a single
		// comparison.
		JSONObject sent = StandIn.api().messages.get(StandIn.api().messages.size() - 1);
		assertEquals("Jan Kowalski|jan@example.com|Proszę o więcej seriali.",
				sent.getString("fullName") + "|" + sent.getString("email") + "|" + sent.getString("body"));
	}

	@Test
	public void contactChecksFieldsThenEmailThenLength() throws Exception
	{
		Activity contact = start(ContactActivity.class, intent(ContactActivity.class));
		int sent = StandIn.api().messages.size();
		// All three fields are bad, yet only the empty field is reported; each later fill clears
		// one problem, so the email check comes before the length check.
		fill(contact, CONTACT, "", "jan@", "krótka");
		submitShows(contact, R.id.contact_submit, "Uzupełnij wszystkie pola!");
		fill(contact, CONTACT, "Jan", "jan@", "krótka");
		submitShows(contact, R.id.contact_submit, "Podany adres e-mail jest nieprawidłowy!");
		fill(contact, CONTACT, "Jan", "jan@example.com", "krótka");
		submitShows(contact, R.id.contact_submit, "Twoja wiadomość jest zbyt krótka!");
		// None of the refused forms reached the server.
		assertEquals(sent, StandIn.api().messages.size());
	}

	@Test
	public void loginChecksThePasswordAddsTheAccountAndOpensTheMainScreen() throws Exception
	{
		// The user is added straight into the server's data while holding that object's lock.
		synchronized (StandIn.api().data)
		{
			StandIn.api().data.getJSONArray("users").put(new JSONObject().put("id", 50).put("login", "tester")
					.put("password", "1049e927dd959f4b85d705baf38431f7").put("email", "tester@example.com"));
		}
		// The intent is taken from the Bundle the app's authenticator returns for addAccount,
		// under KEY_INTENT.
		Intent intent = new UserAuthenticator(RuntimeEnvironment.getApplication()).addAccount(null, "com.telritia", null, null, null)
				.getParcelable(AccountManager.KEY_INTENT);
		Activity login = start(UserActivity.class, intent);
		// The login form has no password-repeat field.
		assertNull(login.findViewById(R.id.password_repeat));
		fill(login, new int[] {R.id.login, R.id.password}, "tester", "zle-haslo");
		submitShows(login, R.id.submit, "Błędny login lub hasło.");
		// A refused login starts no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Spaces around both login and password are accepted, so the values are compared without
		// them.
		fill(login, new int[] {R.id.login, R.id.password}, " tester ", " tajne123 ");
		submitShows(login, R.id.submit, "Witaj, tester!");
		// The main screen is started with FLAG_ACTIVITY_CLEAR_TOP set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next(MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A successful login leaves an account of type "com.telritia" for that login in the
		// AccountManager.
		assertTrue(Arrays.asList(AccountManager.get(login).getAccountsByType("com.telritia")).contains(new Account("tester", "com.telritia")));
	}

	@Test
	public void registerStoresTheUserAndRefusesATakenLogin() throws Exception
	{
		// With this extra the activity shows the registration fields listed in REGISTER.
		Activity register = start(UserActivity.class, intent(UserActivity.class, "fragment", 6));
		fill(register, REGISTER, "nowak", "haslo123", "haslo123", "nowak@example.com");
		((RadioGroup) register.findViewById(R.id.gender)).check(R.id.male);
		submitShows(register, R.id.submit, "Konto nowak zostało założone.");
		JSONObject user = null;
		for (int i = 0; i < StandIn.api().data.getJSONArray("users").length(); i++)
			if (StandIn.api().data.getJSONArray("users").getJSONObject(i).getString("login").equals("nowak"))
				user = StandIn.api().data.getJSONArray("users").getJSONObject(i);
		// The server holds this value for the password, not the typed text.
		assertEquals("1a7693677b46417e1ba285787fe693c0", user.getString("password"));
		assertEquals("male|nowak@example.com", user.getString("gender") + "|" + user.getString("email"));
		// Submitting the same form again is refused because the login now exists.
		submitShows(register, R.id.submit, "Login nowak jest już zajęty.");
	}

	@Test
	public void registerChecksLoginPasswordRepeatEmailThenGender() throws Exception
	{
		Activity register = start(UserActivity.class, intent(UserActivity.class, "fragment", 6));
		int users = StandIn.api().data.getJSONArray("users").length();
		// Each row gives four field values and then the expected toast; every row clears the
		// previous problem, so checks run login length, password length, repeat, email, then
		// gender, which is never chosen here.
		String[][] steps = {
				{"ab", "12345", "x", "zly@", "Nazwa użytkownika musi składać się z minimum 3 znaków!"},
				{"abc", "12345", "x", "zly@", "Hasło musi składać się z minimum 6 znaków!"},
				{"abc", "123456", "x", "zly@", "Hasła nie pasują do siebie!"},
				{"abc", "123456", "123456", "zly@", "Podany email jest niepoprawny!"},
				{"abc", "123456", "123456", "abc@example.com", "Wybierz płeć"}};
		for (String[] step : steps)
		{
			fill(register, REGISTER, step);
			submitShows(register, R.id.submit, step[4]);
		}
		// No refused step added a user.
		assertEquals(users, StandIn.api().data.getJSONArray("users").length());
	}
}
