package br.com.eldalio;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.eldalio.activity.LoginActivity;
import br.com.eldalio.adapter.NavigationAdapter;
import br.com.eldalio.fragment.AboutFragment;
import br.com.eldalio.fragment.AdvertiseFragment;
import br.com.eldalio.fragment.ContactFragment;
import br.com.eldalio.fragment.EventsFragment;
import br.com.eldalio.fragment.SettingsFragment;
import br.com.eldalio.fragment.TabsFragment;
import br.com.eldalio.fragment.TeamFragment;
import br.com.eldalio.menu.MenuBuilder;
import br.com.eldalio.model.Profile;
import br.com.eldalio.util.AppUtils;
import br.com.eldalio.util.IconHelper;
import br.com.eldalio.util.RoundedTransform;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Main screen with the navigation drawer. It sends the user to LoginActivity whenever
 * "isUserLoggedIn" is not true in the "br.com.eldalio" preferences, and it drives GCM
 * registration.
 */
public class NavigationMain extends FragmentActivity {

    private DrawerToggle drawerToggle;

    /**
     * selectedPosition starts at 1, so a back press on the first screen finishes the activity.
     * menuPosition is only read through getMenuPosition.
     */
    private int menuPosition = 0, selectedPosition = 1;

    //Drawer
    DrawerLayout drawerLayout;
    LinearLayout drawerContainer;
    NavigationAdapter drawerAdapter;
    private ListView drawerList;
    /**
     * Drawer positions double as the keys in showFragment, and 1 is the home tabs.
     */
    int currentPosition = 1; //Lista - Home

    // Login
    private boolean loggedIn;
    
    // Registrar
    static SharedPreferences preferences;

    //// GCM
    String senderId, registrationId, deviceId;
    GoogleCloudMessaging gcmClient;
    AtomicInteger requestCounter;

    public NavigationMain() {
        senderId = "YOUR_GCM_SENDER_ID";
        requestCounter = new AtomicInteger();
    }

    /** GCM **/
    /*
     * Obtém a versão do aplicativo. Se houver
     * aumento na versão do app, deve ser feita um novo
     * registro da aplicação
    */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Saves the ID together with the current versionCode. It is only called from RegisterGcmTask's
     * background work, so the synchronous commit does not block the UI thread.
     */
    void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i("GCM Demo", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    /**
     * The context argument is not used. This is the same file that holds "isUserLoggedIn" and
     * "profile", so GCM keys live next to the login state.
     */
    private SharedPreferences getGcmPreferences(Context context) {
        return getSharedPreferences("br.com.eldalio", Context.MODE_PRIVATE);
    }

    /** GCM **/
    /**
     * Verifica se o usuário possuí suporte ao GCM
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any nonzero result returns false. In one branch the activity is also finished, so
        // callers must not assume it is still open.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode,
                        this,
                        9000).show();
            } else {
                Log.i("GCM Demo", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /** GCM **/
    /*
     * Obtém o registration ID salvo; vazio se não houver
     * ou se a versão do app mudou
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Log.i("GCM Demo", "Registration not found.");
            return "";
        }

        // The MIN_VALUE default will practically never equal a real versionCode, so an ID saved
        // without a version counts as stale.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("GCM Demo", "App version changed.");
            return "";
        }
        return registrationId;
    }

    /** GCM **/
    /**
     * Registra o dispositivo junto ao GCM
     */
    private void registerGcm(){
        // The task reads senderId and writes registrationId back onto this activity.
        new RegisterGcmTask(this).execute(new Void[]{null, null, null});
    }

    /** GCM **/
    /**
     * Registra o dispositivo
     */
    final void registerNotifications(){
        // Needs registrationId and deviceId to be set already. RegisterGcmTask calls this only
        // after register() succeeds and deviceId is non-null.
        new RegisterDeviceTask(this).execute(new Void[]{null, null, null});
    }

    /**
     * No position changes the menu yet; every value falls to default.
     */
    private void updateMenuItems(Menu menu, int position) {
        switch (position) {
            default:
                break;
        }
    }

    public int getMenuPosition(){
        return this.menuPosition;
    }

    /**
     * The subtitle comes from currentPosition, not pos, so callers must set currentPosition first
     * (onBackPressed and the drawer click both do). Position 3 and any unlisted value show
     * TabsFragment, but the drawer still checks pos.
     */
    void showFragment(int pos) {

        android.support.v4.app.Fragment fragment;

        switch (pos) {
            case 1:
                fragment = new TabsFragment();
                break;

            case 2:
                fragment = new EventsFragment();
                break;

            case 4:
                fragment = new TeamFragment();
                break;

            case 5:
                fragment = new AdvertiseFragment();
                break;

            case 6:
                fragment = new AboutFragment();
                break;

            case 7:
                fragment = new ContactFragment();
                break;

            case 8:
                fragment = new SettingsFragment();
                break;

            default:
                fragment = new TabsFragment();
                break;
        }

        // Faz a transição do fragmento
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();

        // Limpa qualquer item selecionado
        drawerAdapter.clearChecked();
        // Atualiza o subtítulo
        updateSubtitle(currentPosition);
        // Muda o item para checado
        drawerAdapter.setChecked(pos, true);
        // Atribui ao último selecionado
        selectedPosition = pos;
    }

    /**
     * Number shown by the drawer item that has a counter: "counter" in the "br.com.eldalio"
     * preferences (0 when unset). preferences is set in onCreate before the drawer is built.
     */
    public int getCounterValue(){
        return preferences.getInt("counter", 0);
    }

    public void setCurrentPosition(int position){
        currentPosition = position;
    }

    // Atualiza o subtítulo do app de acordo com a posicao
    private void updateSubtitle(int position){
        setSubtitle(AppUtils.getSubtitle(this, position));
    }

    public void setSubtitle(CharSequence subtitle){
        getActionBar().setSubtitle(subtitle);
    }

    // Botão voltar
    @Override
    public void onBackPressed() {
        // From any screen other than home, back returns to home. Only from home does it leave the
        // activity.
        if(this.selectedPosition != 1){
            // volta para a posição inicial
            this.currentPosition = 1;
            // Mostra o fragmento
            this.showFragment(1);
        } else {
            this.finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    // Executado na criada
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtendo o Shared preference
        preferences = this.getApplicationContext().getSharedPreferences("br.com.eldalio", Context.MODE_PRIVATE);
        // Verifica se o usuário está logado
        loggedIn = preferences.getBoolean("isUserLoggedIn", false);

        // finish() keeps this screen from staying under the login screen.
        if(!loggedIn){
            // Manda para a página de login
            final Intent i = new Intent(this, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            finish();
        }
        else{
            // ANDROID_ID can be null. Every enable, register and disable call checks deviceId
            // first.
            deviceId = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);


            // Atribui a barra de progresso a ActionBar
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

            //Atribui o conteúdo da tela
            setContentView(R.layout.navigation_main);

            // Infla o cabeçalho
            TextView txtTitulo = (TextView) findViewById(R.id.tituloDrawer);
            TextView txtSubTitulo = (TextView) findViewById(R.id.subTituloDrawer);

            // Preenche o cabeçalho com o perfil salvo
            if (preferences.getString("profile", null) != null) {
                Gson gson = new Gson();
                Profile profile = gson.fromJson(preferences.getString("profile", null), Profile.class);

                ImageView imageView = (ImageView) findViewById(R.id.ImgDrawer);
                // The title is the first and last space-separated words of profile.phone. For
                // example, "a b c" gives "a c", and a single word is used as is.
                String[] arrNomes = profile.phone.split(" ");

                String nome = "";
                if(arrNomes.length == 1){
                    nome = arrNomes[0];
                } else{
                    nome = arrNomes[0] + " " + arrNomes[arrNomes.length - 1];
                }
                txtTitulo.setText(nome);
                txtSubTitulo.setText(profile.name);
                Picasso.with(this).load(profile.location).placeholder(R.drawable.default_news).transform(new RoundedTransform(40, 0)).into(imageView);
            } else {
                txtTitulo.setText(getString(R.string.hello_guest));
                txtSubTitulo.setText(getString(R.string.hit_guest));
            }

            // Logoutar
            View btnLogout = findViewById(R.id.btnLogout);
            btnLogout.setBackground(IconHelper.createBackground(this, 9, 9));
            btnLogout.setOnClickListener(new LogoutClickListener(this));

            // Shows the Up button in the action bar.
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setIcon(R.drawable.ic_launcher);

            //Declaração de variavéis
            drawerList = (ListView) findViewById(R.id.listDrawer);
            drawerContainer = (LinearLayout) findViewById(R.id.linearDrawer);
            drawerLayout = (DrawerLayout) findViewById(R.id.layoutDrawer);

            if (drawerList != null) {
                drawerAdapter = MenuBuilder.buildMenu(this);
            }

            drawerList.setAdapter(drawerAdapter);
            drawerList.setOnItemClickListener(new DrawerItemClickListener(this));

            drawerToggle = new DrawerToggle(this, this, drawerLayout);
            drawerLayout.setDrawerListener(drawerToggle);

            /** GCM **/
            /* Abre o client do GCM */
            if(checkPlayServices()){
                gcmClient = GoogleCloudMessaging.getInstance(this);
                registrationId = getRegistrationId(getApplicationContext());
                if (registrationId.isEmpty()) {
                    registerGcm();
                } else {
                    if(deviceId != null) {
                        new EnableDeviceTask(this).execute(new String[]{deviceId});
                    }
                }
            } else{
                Log.i("GCM Demo", "No valid Google Play Services APK found.");
            }
            // On recreation the fragment manager restores the fragment, so showFragment is not
            // called; the position, the drawer's check and the subtitle are restored here.
            if(savedInstanceState != null){
                // atribui a uma variavel a última posicao no drawer
                setCurrentPosition(
                        savedInstanceState.getInt("LAST_POSITION"));
                selectedPosition = currentPosition;
                drawerAdapter.setChecked(currentPosition, true);
                updateSubtitle(currentPosition);
            } else{
                setCurrentPosition(currentPosition);
                showFragment(currentPosition);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item) == false) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    if (drawerLayout.isDrawerOpen(drawerContainer)) {
                        drawerLayout.closeDrawer(drawerContainer);
                    } else {
                        drawerLayout.openDrawer(drawerContainer);
                    }
                    break;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateMenuItems(menu, currentPosition);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Repeats the onCreate login check, so a logout done elsewhere sends the user to login when
     * they come back.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Obtendo o Shared preference
        preferences = getSharedPreferences("br.com.eldalio",
                Context.MODE_PRIVATE);
        // Verifica se o usuário está logado
        loggedIn = preferences.getBoolean("isUserLoggedIn", false);

        if (!loggedIn) {
            // Manda para a página de login
            Intent i = new Intent(this, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            finish();
        }
    }

    /**
     * Clears every notification of this app on each resume, even when the next step redirects to
     * login.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // Obtendo o Shared preference
        preferences = getSharedPreferences("br.com.eldalio",
                Context.MODE_PRIVATE);
        // Verifica se o usuário está logado
        loggedIn = preferences.getBoolean("isUserLoggedIn", false);

        if (!loggedIn) {
            // Manda para a página de login
            Intent i = new Intent(this, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            finish();
        } else {
            checkPlayServices();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putInt("LAST_POSITION", currentPosition);
    }
}
