/*
 * Logs the user out on click: it clears the login keys, opens LoginActivity in place of this
 * screen, then disables notifications for this device once.
 */
package br.com.eldalio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import br.com.eldalio.activity.LoginActivity;

class LogoutClickListener implements android.view.View.OnClickListener {

    final NavigationMain mainActivity;

    LogoutClickListener(NavigationMain activity) {
        mainActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // Limpa o shared preferences
        SharedPreferences.Editor editor = NavigationMain.preferences.edit();
        editor.remove("isUserLoggedIn");
        editor.remove("profile");
        editor.remove("gplus_id");
        editor.remove("fb_id");
        editor.remove("tw_id");
        // commit writes synchronously, so the next isUserLoggedIn check already reads false.
        editor.commit();

        // Após a limpeza do Shared preferences, é levo para a página de acesso
        final Intent i = new Intent(mainActivity.getApplicationContext(), LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainActivity.startActivity(i);
        mainActivity.finish();
        
        // Disable do dispositivo para notificação
        if(mainActivity.deviceId != null){
            // The task reads the registration id through this listener's mainActivity.
            new DisableDeviceTask(this).execute(new String[]{mainActivity.deviceId});
            // Cleared so a second click on this activity does not send another disable request.
            mainActivity.deviceId = null;
        }
    }
}
