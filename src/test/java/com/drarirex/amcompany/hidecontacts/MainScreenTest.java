/*
 * Checks MainActivity's two tabs: tab1 lists address-book contacts read through the
 * ContactsContract provider, and tab2 lists hidden contacts saved with ManejadorBD. It also covers
 * search, hiding and restoring, detail screens, the tab chosen on return and the separation
 * between profiles. main builds an authorised MainActivity, and shown idles until tab1's adapter
 * exists. The other helpers read names from an adapter's Directories, lay out a RecyclerView to
 * reach a row, tap a row's bOcultar icon and confirm, and query the address book directly. Several
 * tests also read the static MainActivity fields update and scrolOculto.
 */
package com.drarirex.amcompany.hidecontacts;

import static com.drarirex.amcompany.hidecontacts.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarirex.amcompany.hidecontacts.Activity.Configs.ConfigActivity;
import com.drarirex.amcompany.hidecontacts.Activity.DetalleContacOcultoActivity;
import com.drarirex.amcompany.hidecontacts.Activity.DetalleContactActivity;
import com.drarirex.amcompany.hidecontacts.BaseDatos.ManejadorBD;
import com.drarirex.amcompany.hidecontacts.List.CustomAdapter;
import com.drarirex.amcompany.hidecontacts.List.ListDirectory;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorGeneral;
import com.drarirex.amcompany.hidecontacts.Manejadores.ManejadorPreferences;
import com.drarirex.amcompany.hidecontacts.Objects.Directory;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import hoststubs.ContactsStandInProvider;

/** J13 to J18: the two lists, search, hiding, restoring, details and the decoy profile. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        reset();
        registerHostProviders();
    }

    private MainActivity main() throws InterruptedException {
        // The "Autorizado" extra "S" makes MainActivity show the tabs instead of routing to a lock
        // screen, as the routing test in LockTest shows.
        return shown(Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("Autorizado", "S")).setup().get());
    }

    private static MainActivity shown(MainActivity main) throws InterruptedException {
        // Only tab1's adapter is waited for; tab2's adapter is read as it stands once tab1 is
        // ready.
        idleUntil(() -> main.tabsAdapter.tab1.getCustomAdapter() != null);
        return main;
    }

    private static CustomAdapter phoneList(MainActivity main) {
        return main.tabsAdapter.tab1.getCustomAdapter();
    }

    private static CustomAdapter hiddenList(MainActivity main) {
        return main.tabsAdapter.tab2.customAdapter;
    }

    private static List<String> names(CustomAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (Directory contact : adapter.Directories) {
            names.add(contact.getNombre());
        }
        return names;
    }

    /**
     * RecyclerView binds view holders only after measure and layout. The fixed 480 by 800 size
     * binds the first rows. A position left off screen gets a null holder, and reading itemView
     * from it then throws.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row's hide/restore icon and confirms. */
    private static void toggle(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.bOcultar).performClick();
        latestDialog().findViewById(R.id.btn_dialog).performClick();
        // Idles after the confirmation so the hide or restore and the list refresh finish before
        // the test checks.
        idle();
    }

    /**
     * Queries phone data rows, so a contact with two numbers would appear twice in the result.
     */
    private static List<String> addressBook() {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = app().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    /**
     * Depth-first search that returns the first SearchView in the tree, or null when there is
     * none.
     */
    private static SearchView findSearch(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = findSearch(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void mainScreenListsContactsAndHiddenOnesAndOpensSettings() throws Exception {
        grantContacts();
        addContact("Beto", "600 333 444");
        addContact("Ana", "600111222");
        MainActivity main = main();
        // Beto is added before Ana, yet the list shows Ana first, so the order comes from the
        // names and not from insertion.
        assertEquals(List.of("Ana", "Beto"), names(phoneList(main)));
        assertEquals(0, hiddenList(main).getItemCount());
        // An empty hidden list makes the sms_lista_vacia label visible.
        assertEquals(View.VISIBLE, main.tabsAdapter.tab2.getView().findViewById(R.id.sms_lista_vacia).getVisibility());

        shadowOf(main).clickMenuItem(R.id.action_config);
        assertEquals(ConfigActivity.class.getName(), nextStartedName());
    }

    @Test
    public void listsLoadAgainOnceContactsPermissionIsGranted() throws Exception {
        MainActivity main = main();
        assertEquals(main.getString(R.string.SoliPermiso), dialogText(latestDialog()));
        latestDialog().findViewById(R.id.btn_dialog).performClick();
        // Without the contacts permission a dialog asks for it, and confirming requests it with
        // the request code MY_PERMISSIONS_.
        assertEquals(ManejadorGeneral.MY_PERMISSIONS_, shadowOf(main).getLastRequestedPermission().requestCode);

        addContact("Ana", "600111222");
        grantContacts();
        String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        // The permission result is delivered by calling the callback directly. The contact was
        // added before the grant, so the reload must pick it up.
        main.onRequestPermissionsResult(ManejadorGeneral.MY_PERMISSIONS_, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idleUntil(() -> phoneList(main).getItemCount() == 1);
        assertEquals(List.of("Ana"), names(phoneList(main)));
    }

    @Test
    public void searchFiltersBothListsByNameOrNumber() throws Exception {
        grantContacts();
        addContact("Ana", "600111222");
        addContact("Beto", "+34-600-333-444");
        new ManejadorBD(app()).GuardarContacto("Carla", "611555666", "");
        MainActivity main = main();
        SearchView search = findSearch(main.getWindow().getDecorView());

        search.setQuery("an", false);
        assertEquals(List.of("Ana"), names(phoneList(main)));
        assertEquals(View.VISIBLE, main.tabsAdapter.tab2.getView().findViewById(R.id.sms_lista_vacia).getVisibility());
        search.setQuery("34600333", false);
        // The query "34600333" matches "+34-600-333-444", so number search ignores the plus sign
        // and the dashes.
        assertEquals(List.of("Beto"), names(phoneList(main)));
        search.setQuery("555", false);
        assertEquals(List.of("Carla"), names(hiddenList(main)));
        // Once the hidden list has a match, the empty label becomes INVISIBLE rather than GONE. An
        // empty query then shows both address-book contacts again.
        assertEquals(View.INVISIBLE, main.tabsAdapter.tab2.getView().findViewById(R.id.sms_lista_vacia).getVisibility());
        search.setQuery("", false);
        assertEquals(2, phoneList(main).getItemCount());
    }

    @Test
    public void searchStillFiltersBothListsAfterARotation() throws Exception {
        grantContacts();
        addContact("Ana", "600111222");
        addContact("Beto", "600333444");
        new ManejadorBD(app()).GuardarContacto("Carla", "611555666", "");
        // recreate() rebuilds the activity as after a rotation, and the search must still reach
        // the adapters of the new tabs.
        MainActivity main = shown(Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("Autorizado", "S")).setup().recreate().get());
        SearchView search = findSearch(main.getWindow().getDecorView());
        search.setQuery("an", false);
        assertEquals(List.of("Ana"), names(phoneList(main)));
        search.setQuery("555", false);
        assertEquals(List.of("Carla"), names(hiddenList(main)));
    }

    @Test
    public void hidingMovesAContactOutOfTheAddressBookIntoTheHiddenTab() throws Exception {
        grantContacts();
        addContact("Ana", "600111222");
        addContact("Beto", "600333444");
        MainActivity main = main();
        // Row 0 is Ana because of the name order, so hiding it leaves only Beto in both the
        // address book and the list.
        toggle(main.tabsAdapter.tab1.recyclerView, 0);
        assertEquals(List.of("Beto"), addressBook());
        assertEquals(List.of("Beto"), names(phoneList(main)));
        // update stays true after a hide until the hidden tab, index 1, is selected; that
        // selection clears it and the hidden list shows Ana.
        assertTrue(MainActivity.update);

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        assertFalse(MainActivity.update);
        assertEquals(List.of("Ana"), names(hiddenList(main)));
        assertEquals("600111222", hiddenList(main).Directories.get(0).getNumero());
    }

    /** An address book that refuses the app's deletes, as it does without the contacts permission. */
    public static class RefusingContacts extends ContactsStandInProvider {
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new SecurityException("Permission Denial: writing contacts");
        }
    }

    @Test
    public void aRefusedHideLeavesNoHiddenCopyAndSaysSo() throws Exception {
        grantContacts();
        addContact("Ana", "600111222");
        // Replaces the provider registered in setUp for the contacts authority, so the delete done
        // while hiding throws SecurityException.
        Robolectric.setupContentProvider(RefusingContacts.class, ContactsContract.AUTHORITY);
        MainActivity main = main();
        toggle(main.tabsAdapter.tab1.recyclerView, 0);
        assertEquals(List.of("Ana"), addressBook());
        // An empty filter lists every hidden contact, so a size of 0 shows that no hidden copy was
        // kept after the failed delete.
        assertEquals(0, new ListDirectory().ListarDirectoriosOculto("", new ArrayList<>(), app()).size());
        // The toast shows the exception's message unchanged.
        assertEquals("Permission Denial: writing contacts", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecycledRowShowsNoNumberForAContactNamedByItsNumber() throws Exception {
        grantContacts();
        // "600999888" sorts before "Ana", so position 1 is Ana and position 0 is the contact named
        // by its number.
        addContact("600999888", "600999888");
        addContact("Ana", "600111222");
        MainActivity main = main();
        View row = row(main.tabsAdapter.tab1.recyclerView, 1);
        // Non-digits are stripped so the check does not depend on how the number is formatted.
        assertEquals("600111222", ((TextView) row.findViewById(R.id.numero)).getText().toString().replaceAll("[^0-9]", ""));
        // Rebinding Ana's holder to position 0 must clear the numero field and leave nothing from
        // Ana behind.
        phoneList(main).onBindViewHolder((CustomAdapter.MyViewHolder) main.tabsAdapter.tab1.recyclerView.getChildViewHolder(row), 0);
        assertEquals("", ((TextView) row.findViewById(R.id.numero)).getText().toString());
    }

    @Test
    public void restoringPutsAHiddenContactBackInTheAddressBook() throws Exception {
        grantContacts();
        new ManejadorBD(app()).GuardarContacto("Carla", "611555666", "");
        MainActivity main = main();
        // The same icon on the hidden tab restores the contact: it returns to the address book and
        // leaves the hidden store.
        toggle(main.tabsAdapter.tab2.recyclerView, 0);
        assertEquals(List.of("Carla"), addressBook());
        assertEquals(0, new ListDirectory().ListarDirectoriosOculto("", new ArrayList<>(), app()).size());
    }

    @Test
    public void hiddenContactDetailsCanBeEditedAndReturnToTheList() throws Exception {
        grantContacts();
        new ManejadorBD(app()).GuardarContacto("Carla", "611555666", "");
        MainActivity main = main();
        row(main.tabsAdapter.tab2.recyclerView, 0).performClick();
        Intent open = nextStarted();
        assertEquals(DetalleContacOcultoActivity.class.getName(), open.getComponent().getClassName());

        DetalleContacOcultoActivity detail = Robolectric.buildActivity(DetalleContacOcultoActivity.class, open).setup().get();
        assertEquals("Carla", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        // scrolOculto holds "0", the position of the tapped hidden row.
        assertEquals("0", MainActivity.scrolOculto);
        detail.findViewById(R.id.buttonEditar).performClick();
        ((TextView) latestDialog().findViewById(R.id.editNombre)).setText("Carla Ruiz");
        latestDialog().findViewById(R.id.btn_dialog).performClick();
        assertEquals("Carla Ruiz", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        // Saving the edit dialog updates both the detail screen and the stored hidden contact.
        assertEquals("Carla Ruiz", new ListDirectory().ListarDirectoriosOculto("", new ArrayList<>(), app()).get(0).getNombre());

        // Back starts MainActivity with "Autorizado" "S" instead of only finishing, so no lock
        // screen comes in between.
        detail.onBackPressed();
        Intent back = nextStarted();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("S", back.getStringExtra("Autorizado"));
    }

    @Test
    public void onlyTheReturnFromAHiddenContactOpensOnTheHiddenTab() throws Exception {
        grantContacts();
        addContact("Ana", "600111222");
        new ManejadorBD(app()).GuardarContacto("Carla", "611555666", "");
        MainActivity main = main();
        row(main.tabsAdapter.tab2.recyclerView, 0).performClick();
        Robolectric.buildActivity(DetalleContacOcultoActivity.class, nextStarted()).setup().get().onBackPressed();
        main = shown(Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get());
        // Returning from a hidden contact opens the hidden tab, page 1. Returning from an
        // address-book contact opens page 0.
        assertEquals(1, main.viewPager.getCurrentItem());

        row(main.tabsAdapter.tab1.recyclerView, 0).performClick();
        Robolectric.buildActivity(DetalleContactActivity.class, nextStarted()).setup().get().onBackPressed();
        assertEquals(0, shown(Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get()).viewPager.getCurrentItem());
    }

    @Test
    public void eachProfileSeesOnlyItsOwnHiddenContactsAndFolder() throws Exception {
        grantContacts();
        new ManejadorBD(app()).GuardarContacto("Carla", "611555666", "");
        // getRutaCompleta gives a different folder once the profile is set to "N".
        String realFolder = ManejadorGeneral.getRutaCompleta(app());
        ManejadorPreferences.GuardarSeccionIsReal(app(), "N");
        new ManejadorBD(app()).GuardarContacto("Dora", "622777888", "");
        assertNotEquals(realFolder, ManejadorGeneral.getRutaCompleta(app()));
        // The decoy profile's hidden list shows only Dora, and after switching back to "S" the
        // real profile's list shows only Carla.
        assertEquals(List.of("Dora"), names(hiddenList(main())));

        ManejadorPreferences.GuardarSeccionIsReal(app(), "S");
        assertEquals(List.of("Carla"), names(hiddenList(main())));
    }
}
