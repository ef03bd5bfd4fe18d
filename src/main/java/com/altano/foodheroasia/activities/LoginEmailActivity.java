/*
 * Lets a user log in with a username or email and a password, storing the returned auth token and
 * broadcasting the same login status event that LoginActivity listens for. From here the user can
 * also open sign-up, whose successful result closes this screen, or the password reset screen. The
 * dismiss button closes the screen without logging in.
 */
package com.altano.foodheroasia.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.altano.foodheroasia.AndroidBug5497Workaround;
import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.events.Event;
import com.altano.foodheroasia.events.EventDispatcher;
import com.altano.foodheroasia.models.Auth;
import com.altano.foodheroasia.models.User;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginEmailActivity extends BaseDialogActivity {

    private static final String TAG = LoginEmailActivity.class.getSimpleName();

    protected EditText mUsernameEmailEditText;

    protected EditText mPasswordEditText;

    protected Button mLoginButton;

    protected Button mSignupButton;

    protected Button mPasswordResetButton;

    protected ImageButton mDismissButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login_email);

        super.onCreate(savedInstanceState);

        AndroidBug5497Workaround.assistActivity(this);

        mUsernameEmailEditText = (EditText)findViewById(R.id.username_email);
        mPasswordEditText  = (EditText)findViewById(R.id.password);
        mLoginButton = (Button)findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> data = new HashMap<String, Object>();
                // Both fields are trimmed, so a password entered as " secret " is sent as
                // "secret".
                data.put("username", mUsernameEmailEditText.getText().toString().trim());
                data.put("password", mPasswordEditText.getText().toString().trim());
                // The device token is added only when non-empty, so the request may lack a
                // device_token key.
                if (!App.deviceToken.isEmpty()) {
                    data.put("device_token", App.deviceToken);
                }
                ApiService api = App.getApiService(LoginEmailActivity.this.getApplicationContext());
                api.login(data).enqueue(new Callback<ApiService.Response<Auth>>() {
                    @Override
                    public void onResponse(Call<ApiService.Response<Auth>> call, Response<ApiService.Response<Auth>> response) {
                        if (response.isSuccessful()) {
                            // Same sequence as the social logins: token committed to preferences,
                            // flag set, then event dispatched, so LoginActivity's listener sees
                            // the flag true and finishes too; this screen finishes itself
                            // afterwards.
                            String tokenString = response.body().getToken();
                            SharedPreferences settings = getSharedPreferences(App.prefsFileName, MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("userAuthToken", tokenString);
                            editor.commit();
                            App.userIsLoggedIn = true;
                            EventDispatcher.getInstance().dispatchEvent(new Event("com.altano.foodheroasia.events.user_login_status_changed"));
                            finish();
                        } else {
                            // Non-2xx responses show the server's errors; a network failure
                            // shows its own message in onFailure.
                            App.showResponseErrorDialog(LoginEmailActivity.this, "Login error", response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiService.Response<Auth>> call, Throwable t) {
                        App.showFailureDialog(LoginEmailActivity.this, "Login error");
                    }
                });
            }
        });

        mSignupButton = (Button)findViewById(R.id.signup_button);
        // The sign-up and password reset buttons are null-checked, so the layout may leave them
        // out; the login and dismiss buttons are used without checks and must exist.
        if (mSignupButton != null) {
            mSignupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts sign-up with an empty User, so no fields are prefilled, unlike the
                    // 422 paths in LoginActivity.
                    Intent i = SignupActivity.newIntent(LoginEmailActivity.this, new User());
                    // Request code 9 identifies the sign-up result in onActivityResult
                    startActivityForResult(i, 9);
                }
            });
        }

        mPasswordResetButton = (Button)findViewById(R.id.password_reset_button);
        if (mPasswordResetButton != null) {
            mPasswordResetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = ForgotPasswordActivity.newIntent(LoginEmailActivity.this);
                    startActivity(i);
                }
            });
        }

        mDismissButton = (ImageButton)findViewById(R.id.dismiss_button);
        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 9 closes this screen; a cancelled sign-up returns to
        // the login form.
        if(resultCode == RESULT_OK){
            if (requestCode == 9) {
                finish();
            }
        }
    }

    /**
     * Package-private, so only classes in this package, such as LoginActivity's email button, can
     * build this intent.
     */
    static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, LoginEmailActivity.class);
    }

    @Override
    public String getScreenName() {
        return "Email Login Screen";
    }
}
