/*
 * Entry screen that either redirects to a lock screen or, when the intent carries Autorizado "S",
 * builds a two-tab pager of visible and hidden contacts. Two static fields link it to other
 * screens. scrolOculto selects the hidden tab on return, and update makes ActualizarSiCambio
 * reload both tabs on the next resume or tab selection. The search box filters whichever tab
 * fragments exist, and a fully granted permission request reloads the lists.
 */
package com.drarirex.amcompany.hidecontacts;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import com.drarirex.amcompany.hidecontacts.Activity.Configs.ConfigActivity;
import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityCalculadoraBloqueo;
import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityConfigPatron;
import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityConfigPin;
import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityPatronBloqueo;
import com.drarirex.amcompany.hidecontacts.Activity.Seguridad.ActivityPinBloqueo;
import com.drarirex.amcompany.hidecontacts.AlertDialogs.ViewDialoSeguridad;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorGeneral;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorPreferences;
import com.drarirex.amcompany.hidecontacts.Manejadores.TabsAdapter;
import com.google.android.material.tabs.TabLayout;

/**
 * Launcher. Without Autorizado "S" it opens the lock screen of the stored type, or the lock-type
 * choice when none is stored yet. With it, it shows the phone's contacts and the hidden ones in
 * two tabs.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Position the hidden list was left at, as DetalleContacOcultoActivity received it.
     * FragmentImageInvisible scrolls there once and clears it.
     */
    public static String scrolOculto;

    /**
     * Set by CustomAdapter after hiding or restoring; both lists reload on the next tab change or
     * return to this screen.
     */
    public static boolean update = false;

    TabsAdapter tabsAdapter;
    ViewPager viewPager;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before routing, so that the lock screens' ads know of a bought no-ads too
        Compras.CargarEstatusCompra(this);
        // Also runs before the redirect below, so purchases are queried on every launch, locked or
        // not.
        Compras.queryPurchases(this, this);
        // Comparing from the literal treats a missing extra (null) as not authorised.
        if (!"S".equals(getIntent().getStringExtra("Autorizado"))) {
            // Returns before setContentView, so tabsAdapter stays null. ActualizarSiCambio checks
            // for that when onResume still runs.
            AbrirBloqueo();
            return;
        }
        setContentView(R.layout.activity_main);

        final TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.TabContactos));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.TabOcultos));
        viewPager = findViewById(R.id.pager);
        // The count 2 matches the two tabs added above. tab1 and tab2 are the fragments later
        // reached through this adapter.
        tabsAdapter = new TabsAdapter(getSupportFragmentManager(), 2);
        viewPager.setAdapter(tabsAdapter);
        // Swiping moves the tab indicator, and selecting a tab below moves the pager, keeping the
        // two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                // Selecting a tab is one of the two points where a pending update is applied.
                ActualizarSiCambio();
            }
        });
        // Vuelve a la lista de ocultos en la posición que se dejó
        if (scrolOculto != null) {
            // Index 1 is the second tab, the hidden contacts.
            viewPager.setCurrentItem(1);
        }
        // Asked after the tabs exist, so a grant can reload them in onRequestPermissionsResult.
        ManejadorGeneral.VerificarSolicitarPermisos(this, this);
    }

    /**
     * Opens the lock screen of the stored type and closes this one. With no lock stored yet the
     * user chooses one, and its setup screen opens.
     */
    public void AbrirBloqueo() {
        // The default "N" and any unrecognised value both fall through to the choice dialog below.
        String tipo = ManejadorPreferences.ConsultarMemoriaInterna(this, ManejadorPreferences.variablePassConfigurable, "N", ManejadorPreferences.archivoSeguridad);
        Class<?> pantalla = null;
        if (tipo.equals("Pin")) {
            pantalla = ActivityPinBloqueo.class;
        } else if (tipo.equals("CAL")) {
            pantalla = ActivityCalculadoraBloqueo.class;
        } else if (tipo.equals("Patron")) {
            pantalla = ActivityPatronBloqueo.class;
        }
        if (pantalla != null) {
            // finish removes this unauthorised instance, so Back from the lock screen does not
            // return to it.
            startActivity(new Intent(getApplicationContext(), pantalla));
            finish();
            return;
        }
        final ViewDialoSeguridad dialogSeguridad = new ViewDialoSeguridad(this, this);
        dialogSeguridad.buttonPatron.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AbrirConfiguracion(ActivityConfigPatron.class);
            }
        });
        dialogSeguridad.buttonPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AbrirConfiguracion(ActivityConfigPin.class);
            }
        });
        dialogSeguridad.buttonCalculadora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AbrirConfiguracion(Calculadora.class);
            }
        });
        dialogSeguridad.showDialog();
    }

    private void AbrirConfiguracion(Class<?> pantalla) {
        startActivity(new Intent(getApplicationContext(), pantalla));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from another screen applies a pending update.
        ActualizarSiCambio();
    }

    public void ActualizarSiCambio() {
        // update is cleared before reloading, so one change causes one reload even if a resume and
        // a tab selection both follow.
        if (update && tabsAdapter != null) {
            update = false;
            CargarListas();
        }
    }

    /**
     * Reloads whichever tab has its view already created.
     */
    public void CargarListas() {
        // getView() not null means onCreateView has run, which CargarListDirectory needs. A
        // visible-contacts tab not yet created loads itself in onCreateView.
        if (tabsAdapter.tab1 != null && tabsAdapter.tab1.getView() != null) {
            tabsAdapter.tab1.CargarListDirectory();
        }
        if (tabsAdapter.tab2 != null && tabsAdapter.tab2.getView() != null) {
            tabsAdapter.tab2.CargarListDirectory();
        }
    }

    /**
     * Each tab is filtered only once its adapter exists. tab1's adapter comes from its
     * RecyclerView, tab2's from a field, and tab2 also recounts its items after filtering.
     */
    public void Filtrar(String texto) {
        if (tabsAdapter.tab1 != null && tabsAdapter.tab1.getCustomAdapter() != null) {
            tabsAdapter.tab1.getCustomAdapter().Filtrar(texto);
        }
        if (tabsAdapter.tab2 != null && tabsAdapter.tab2.customAdapter != null) {
            tabsAdapter.tab2.customAdapter.Filtrar(texto);
            tabsAdapter.tab2.ContarItem();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Filtering runs on every text change and on submit alike, so the lists follow the typed
        // text.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Filtrar(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Filtrar(newText);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_config) {
            startActivity(new Intent(getApplicationContext(), ConfigActivity.class));
            // MainActivity is closed rather than kept beneath the settings screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reloads only when no result is denied. An empty results array also passes the loop and
        // reloads.
        if (requestCode == ManejadorGeneral.MY_PERMISSIONS_) {
            for (int resultado : grantResults) {
                if (resultado != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            CargarListas();
        }
    }
}
