/*
 * Exercises the static media helpers of ManejadorGeneral: hiding and deleting image and video
 * files against the media provider registered in setUp, telling file kinds apart by extension,
 * starting share choosers, and the storage permission check with its warning dialog. mediaFile and
 * galleryRows work as a pair. The first writes a real file under ManejadorGeneral.rutaBasic and
 * inserts a row whose DATA is that path. The second counts the rows whose DATA equals the path, so
 * a test can tell whether a helper removed the gallery row.
 */
package com.drarirex.amcompany.hidecontacts.Manejadores;

import static com.drarirex.amcompany.hidecontacts.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.drarirex.amcompany.hidecontacts.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** J21: the media helpers of ManejadorGeneral. */
@RunWith(RobolectricTestRunner.class)
public class ManejadorGeneralTest {

    @Before
    public void setUp() {
        // Static flags outlive a test inside the sandbox, so they are cleared first.
        // registerHostProviders then wires the media authority that the hide and delete helpers
        // query.
        reset();
        registerHostProviders();
    }

    private static File mediaFile(String name, Uri table) throws Exception {
        // mkdirs on the parent is needed because Files.write does not create missing folders and
        // would throw.
        File file = new File(ManejadorGeneral.rutaBasic + "/DCIM/" + name);
        file.getParentFile().mkdirs();
        // The content is derived from the name, for example "contenido de a.jpg", so a later read
        // can prove that the hidden copy carries the original bytes.
        Files.write(file.toPath(), ("contenido de " + name).getBytes(StandardCharsets.UTF_8));
        ContentValues row = new ContentValues();
        // Only DATA is set. galleryRows matches on this exact absolute path, so the row and the
        // file must share it.
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        app().getContentResolver().insert(table, row);
        return file;
    }

    private static int galleryRows(Uri table, File file) {
        // The path is bound as a selection argument and must match exactly. try-with-resources
        // closes the cursor. A count of 0 means the row was removed and 1 means it survived.
        try (Cursor cursor = app().getContentResolver().query(table, null, MediaStore.MediaColumns.DATA + " = ?", new String[]{file.getAbsolutePath()}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void hideMovesTheFileIntoTheProfileFolderAndDropsItsGalleryRow() throws Exception {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        File photo = mediaFile("a.jpg", images);
        ManejadorGeneral.HideImage(photo.getAbsolutePath(), app());
        // The hidden copy keeps the full original path after rutaBasic + "/.AMHIDE". A photo at
        // <base>/DCIM/a.jpg therefore lands at <base>/.AMHIDE<base>/DCIM/a.jpg.
        File hidden = new File(ManejadorGeneral.rutaBasic + "/.AMHIDE" + photo.getAbsolutePath());
        assertFalse(photo.exists());
        assertEquals("contenido de a.jpg", new String(Files.readAllBytes(hidden.toPath()), StandardCharsets.UTF_8));
        assertEquals(0, galleryRows(images, photo));

        // With the real-section flag saved as "N", the next hide goes to the .AMHIDEFALSE folder
        // instead of .AMHIDE, as the assertion below checks.
        ManejadorPreferences.GuardarSeccionIsReal(app(), "N");
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        File clip = mediaFile("b.mp4", videos);
        ManejadorGeneral.HideVideo(clip.getAbsolutePath(), app());
        assertFalse(clip.exists());
        assertTrue(new File(ManejadorGeneral.rutaBasic + "/.AMHIDEFALSE" + clip.getAbsolutePath()).exists());
        assertEquals(0, galleryRows(videos, clip));
    }

    @Test
    public void hideKeepsTheOriginalWhenTheCopyFails() throws Exception {
        File photo = mediaFile("e.jpg", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // a folder already holds the hidden copy's name, so the copy cannot be written
        assertTrue(new File(ManejadorGeneral.rutaBasic + "/.AMHIDE" + photo.getAbsolutePath()).mkdirs());
        // When the copy cannot be written, both the original file and its gallery row must be left
        // in place.
        ManejadorGeneral.HideImage(photo.getAbsolutePath(), app());
        assertTrue(photo.exists());
        assertEquals(1, galleryRows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo));
    }

    @Test
    public void deleteKeepsTheGalleryRowWhenTheFileCannotBeDeleted() throws Exception {
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        File clip = mediaFile("c.mp4", videos);
        // A second video row proves that DeleteVideo removes only the row whose path matches.
        File other = mediaFile("d.mp4", videos);
        assertTrue(ManejadorGeneral.DeleteVideo(clip.getAbsolutePath(), app()));
        assertEquals(0, galleryRows(videos, clip));
        assertEquals(1, galleryRows(videos, other));

        // With the file already gone, DeleteImage returns false and the row in the video table is
        // still counted once.
        other.delete();
        assertFalse(ManejadorGeneral.DeleteImage(other.getAbsolutePath(), app()));
        assertEquals(1, galleryRows(videos, other));
    }

    @Test
    public void fileKindsGoByTheLowerCasedExtension() {
        // FOTO.JPG and clip.MKV still match, so the extension is compared after lowering its case.
        assertTrue(ManejadorGeneral.isImage(new File("FOTO.JPG")));
        assertFalse(ManejadorGeneral.isImage(new File("clip.mp4")));
        assertTrue(ManejadorGeneral.isVideo(new File("clip.MKV")));
        assertFalse(ManejadorGeneral.isVideo(new File("foto.png")));
        assertTrue(ManejadorGeneral.isImageOculta(new File("x.webp")));
        assertTrue(ManejadorGeneral.isVideoOculto(new File("x.mov")));
    }

    @Test
    public void shareStartsAChooserForTheFiles() {
        ManejadorGeneral.comparteImage("/sdcard/a.jpg", app());
        // The helper wraps a SEND intent in an ACTION_CHOOSER. The inner intent is read back from
        // EXTRA_INTENT.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream extra is a file: Uri built straight from the given path.
        assertEquals(Uri.fromFile(new File("/sdcard/a.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        ArrayList<String> files = new ArrayList<>(List.of("/sdcard/a.jpg", "/sdcard/b.png"));
        // Two paths produce SEND_MULTIPLE with a list of two stream Uris.
        ManejadorGeneral.ComparteImagenes(app(), files);
        send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void storagePermissionCheckAndWarningDialog() {
        // Robolectric grants no permissions by default, so the check is false until both storage
        // permissions are granted.
        assertFalse(ManejadorGeneral.VerificarTienePermiso(app()));
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(ManejadorGeneral.VerificarTienePermiso(app()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ManejadorGeneral.AlertDialogAviso(activity, "Aviso de prueba", R.drawable.ic_warning_black_24dp, activity);
        assertEquals("Aviso de prueba", dialogText(latestDialog()));
        // Clicking the dialog's only button must dismiss it.
        latestDialog().findViewById(R.id.btn_dialog).performClick();
        assertFalse(latestDialog().isShowing());
    }
}
