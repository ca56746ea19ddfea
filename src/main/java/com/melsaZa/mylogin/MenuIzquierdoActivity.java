/*
 * Hosts a navigation drawer whose items either swap fragments into one content area or open other
 * screens. onCreate keeps the ident, usuario and clave extras in fields and shows BrowserFragment
 * as the first page. onNavigationItemSelected forwards those fields under the same keys when it
 * starts MapsActivityOnline, which needs them to build its request. The back key closes an open
 * drawer before leaving, and the exit items finish the activity.
 */
package com.melsaZa.mylogin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

public class MenuIzquierdoActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        BrowserFragment.OnFragmentInteractionListener,
        CortemotorFragment.OnFragmentInteractionListener ,
        ColoresFragment.OnFragmentInteractionListener,
        ListMovilesHistoricosFragment.OnFragmentInteractionListener {

    /**
     * These stay null when the activity starts without extras, and are then forwarded as null
     * values to the map screen.
     */
    String clave1, ident1, usuario1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_izquierdo);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
                String ident = bundle.getString("ident");
                String usuario = bundle.getString("usuario");
                String clave = bundle.getString("clave");
                ident1 = ident; usuario1 = usuario; clave1 = clave;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        Fragment fragmentonline = new BrowserFragment();
        // Skipped on recreation because the fragment manager restores the shown fragment itself,
        // and replacing it again would reset the page.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().replace(R.id.content_menu_izquierdo, fragmentonline).commit();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, so only a second press leaves the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_izquierdo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The exit item finishes the activity, and the call still passes to super, whose result is
        // returned.
        if (id == R.id.action_salir) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The map item opens a separate activity and the exit item finishes, so neither sets a
     * fragment, and only the fragment flag triggers a replace. The drawer closes for every item,
     * and returning true shows the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Fragment fragment = null;
        boolean fragmentSeleccionado = false;
        int id = item.getItemId();

        if (id == R.id.nav_online) {
           fragment = new BrowserFragment();
           fragmentSeleccionado = true;
        } else if (id == R.id.nav_maponline) {
            Intent intent = new Intent(this, MapsActivityOnline.class);
            Bundle bundle = new Bundle();
            bundle.putString("ident", ident1);
            bundle.putString("usuario", usuario1);
            bundle.putString("clave", clave1);
            intent.putExtras(bundle);
            startActivity(intent);

        } else if (id == R.id.nav_historico) {
            fragment = new ListMovilesHistoricosFragment();
            fragmentSeleccionado = true;
        } else if (id == R.id.nav_cortemotor) {
            fragment = new CortemotorFragment();
            fragmentSeleccionado = true;
        } else if (id == R.id.nav_salir) {
            finish();
        } else if (id == R.id.nav_colores) {
            fragment = new ColoresFragment();
            fragmentSeleccionado = true;
        }

        if(fragmentSeleccionado == true){
            getSupportFragmentManager().beginTransaction().replace(R.id.content_menu_izquierdo, fragment).commit();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onFragmentInteraction(Uri uri){

    }
}
