/*
 * Reads an email and a password, checks them locally, and posts them to the login address when a
 * network is present. The reply comes back through onResponse, because this activity is passed as
 * the VolleyInterface listener. A reply whose success field reads "true", in any case, stores its
 * data object in the session and replaces this screen with the main one. Any other reply shows its
 * message field.
 */
package com.zenvitec.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.zenvitec.Master_MainActivity;
import com.zenvitec.R;
import com.zenvitec.Util.GlobalData;
import com.zenvitec.Util.MyUrls;
import com.zenvitec.Util.Param;
import com.zenvitec.Util.SessionManager;
import com.zenvitec.Util.ToastC;
import com.zenvitec.Volly.VolleyInterface;
import com.zenvitec.Volly.VolleyRequest;
import com.zenvitec.Volly.VolleyRequestResponse;

import org.json.JSONObject;

/** Email and password sign-in; on success the session holds the user and the main screen opens. */
public class LoginActivity extends AppCompatActivity implements VolleyInterface {
    public EditText emailInput, passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailInput = findViewById(R.id.edt_email);
        passwordInput = findViewById(R.id.edt_password);
        findViewById(R.id.btn_login).setOnClickListener(v -> {
            // Only the email is trimmed; the password is sent exactly as typed, spaces included.
            String email = emailInput.getText().toString().trim();
            String password = passwordInput.getText().toString();
            // The checks run in order, so an empty email hides a missing password until the email
            // is filled in.
            if (email.isEmpty()) {
                emailInput.setError("Please Enter Email");
            } else if (password.isEmpty()) {
                passwordInput.setError("Please Enter Password");
            } else if (GlobalData.isNetworkAvailable(this)) {
                new VolleyRequest(this, VolleyRequest.Method.POST, MyUrls.loginUrl, Param.loginParams(email, password), 0, true, this);
            } else {
                ToastC.show(this, getString(R.string.noInernet));
            }
        });
    }

    @Override
    public void onResponse(VolleyRequestResponse volleyRequestResponse) {
        try {
            JSONObject jsonObject = new JSONObject(volleyRequestResponse.responseBody);
            // optString gives "" for a missing field, so a reply without success counts as a
            // failure instead of throwing.
            if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                new SessionManager(this).createLoginSession(jsonObject.getJSONObject("data"));
                startActivity(new Intent(this, Master_MainActivity.class));
                finish();
            } else {
                ToastC.show(this, jsonObject.optString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
