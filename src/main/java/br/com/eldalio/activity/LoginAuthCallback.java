/*
 * Connects login sync callbacks to the login activity: start shows the waiting layout, success
 * hands profile and user id to handleLoginResult, and finish does nothing, so the waiting layout
 * stays visible unless another step hides it.
 */
package br.com.eldalio.activity;

import android.view.View;

import br.com.eldalio.api.SyncCallback;
import br.com.eldalio.model.Profile;

class LoginAuthCallback implements SyncCallback {

  /**
   * outer instance login activity
   */
  final LoginActivity activity;

  /**
   * construct login calback
   * 
   * @param loginActivity
   */
  LoginAuthCallback(LoginActivity loginActivity) {
	activity = loginActivity;
  }

  @Override
  public void onStart() {
	activity.waitingLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public void onSuccess(Profile profile, String userId) {
	activity.handleLoginResult(profile, userId);
  }

  @Override
  public void onFinish() {
  }
}
