/*
 * Moves media files into a hidden folder under external storage and removes them from the gallery,
 * shares files through a chooser, checks and requests runtime permissions, and paces a purchase
 * prompt. The hidden folder is .AMHIDE or .AMHIDEFALSE depending on
 * ManejadorPreferences.ConsultarPerfilIsReal, so the same profile flag decides where HideImage,
 * HideVideo and getRutaCompleta point. Hiding copies the file with CopiarArchivos, then
 * DeleteImage or DeleteVideo deletes the original and, only if that delete succeeds, drops its
 * MediaStore row. PedirCompra relies on AumentarEventosCompras, which keeps a call counter in
 * shared preferences, to decide when to show its dialog.
 */
package com.drarirex.amcompany.hidecontacts.Manejadores;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drarirex.amcompany.hidecontacts.AlertDialogs.ViewDialog;
import com.drarirex.amcompany.hidecontacts.Compras;
import com.drarirex.amcompany.hidecontacts.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ManejadorGeneral {

    /**
     * Hidden root name for the real profile; the next field is the one for the fake profile, and
     * the leading dot keeps both as dot-folders.
     */
    private static String nameCarpetaOculta = ".AMHIDE";
    private static String nameCarpetaOcultaFalsa = ".AMHIDEFALSE";
    /**
     * Read once when the class loads; every hidden path in this class is built on it.
     */
    public static String rutaBasic = Environment.getExternalStorageDirectory().getPath();

    /**
     * Threshold for AumentarEventosCompras: the prompt fires when the incremented counter reaches
     * this value, which with 4 means on the third call and then on every fourth call after that.
     */
    public static int eventosPedirCompras = 4;

   /**
    * Returns the hidden root for the active profile, the same directory HideImage and HideVideo
    * copy into.
    */
   public static String getRutaCompleta(Context context) {
       if (ManejadorPreferences.ConsultarPerfilIsReal(context)){
           return rutaBasic + "/" + nameCarpetaOculta;
       }
       return rutaBasic + "/" + nameCarpetaOcultaFalsa;
   }

    public static void comparteImage(String ruta, Context context) {
        try {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            File imgFile = new File(ruta);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imgFile));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NEW_TASK is set on the chooser as well as the inner intent so the call can start
            // from a non-activity context; any failure is shown as a toast with the exception
            // message.
            context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns whether File.delete succeeded; the MediaStore row is removed only in that case, so a
     * failed delete leaves the gallery entry in place.
     */
    public static boolean DeleteImage(String ruta, Context context) {
        File imagen = new File(ruta);
        boolean status = imagen.delete();
        if (status) {
            EliminarImageGaleria(imagen, context);
        }
        return status;
    }

    public static boolean DeleteVideo(String ruta, Context context) {
        File video = new File(ruta);
        boolean status = video.delete();
        if (status) {
            EliminarVideoGaleria(video, context);
        }
        return status;
    }

    /**
     * Finds the image's MediaStore _ID by matching the DATA column to the absolute path, then
     * deletes that row through its content URI. Only the first match is removed, and with no match
     * nothing is deleted.
     */
    public static void EliminarImageGaleria(File archivo, Context context) {
        String[] proj = { MediaStore.Images.Media._ID };
        String selection = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = new String[] { archivo.getAbsolutePath() };

        ContentResolver contentResolver = context.getContentResolver();

        Cursor c = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs,
                null);
        if (c.moveToFirst()) {
            long imageId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            Uri deleteUri =
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
            contentResolver.delete(deleteUri, null, null);
        }
        c.close();
    }

    /**
     * Same lookup and delete as EliminarImageGaleria, run against the video table.
     */
    public static void EliminarVideoGaleria(File archivo, Context context) {
        String[] proj = { MediaStore.Video.Media._ID };
        String selection = MediaStore.Video.Media.DATA + " = ?";
        String[] selectionArgs = new String[] { archivo.getAbsolutePath() };

        ContentResolver contentResolver = context.getContentResolver();

        Cursor c = contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs,
                null);
        if (c.moveToFirst()) {
            long videoId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
            Uri deleteUri =
                    ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
            contentResolver.delete(deleteUri, null, null);
        }
        c.close();
    }

    /**
     * Mirrors the file's whole absolute path under the hidden root of the active profile, so files
     * with the same name from different folders do not collide. Any exception is swallowed and the
     * method returns without reporting it.
     */
    public static void HideImage(String rutaImagen, Context context){
        try {
            String namefolder = "";
            if (ManejadorPreferences.ConsultarPerfilIsReal(context)){
                namefolder = nameCarpetaOculta;
            }else{
                namefolder = nameCarpetaOcultaFalsa;
            }
            File ImageOculta = new File(ManejadorGeneral.rutaBasic, namefolder);
            File ArchivoImage = new File(rutaImagen);
            // Joining the root and the parent path gives a double slash, which File collapses; the
            // parent directory is created before the copy because FileOutputStream does not create
            // missing directories.
            File imageOcultaParent = new File(ImageOculta.getAbsoluteFile() + "/" + ArchivoImage.getParent());
            if (!ImageOculta.exists()) {
                ImageOculta.mkdirs();
            }
            if (!imageOcultaParent.exists()){
                imageOcultaParent.mkdirs();
            }
            // Assumes rutaImagen is absolute. For example, with rutaBasic /sdcard on the real
            // profile and rutaImagen /sdcard/DCIM/a.jpg, the copy lands at
            // /sdcard/.AMHIDE/sdcard/DCIM/a.jpg.
            String nameArchivooculto = ImageOculta.getAbsolutePath() + rutaImagen;
            CopiarArchivos(rutaImagen, nameArchivooculto);
            // Reached only after the copy returns normally; DeleteImage also removes the gallery
            // row.
            DeleteImage(rutaImagen, context);
        }catch (Exception e){

        }

    }

    /**
     * Same flow as HideImage, but uses DeleteVideo so the row is removed from the video table.
     */
    public static void HideVideo(String rutaVideo, Context context){
        try {
            String namefolder = "";
            if (ManejadorPreferences.ConsultarPerfilIsReal(context)){
                namefolder = nameCarpetaOculta;
            }else{
                namefolder = nameCarpetaOcultaFalsa;
            }
            File VideoOculta = new File(ManejadorGeneral.rutaBasic, namefolder);
            File ArchivoVideo = new File(rutaVideo);
            File videoOcultaParent = new File(VideoOculta.getAbsoluteFile() + "/" + ArchivoVideo.getParent());
            if (!VideoOculta.exists()) {
                VideoOculta.mkdirs();
            }
            if (!videoOcultaParent.exists()){
                videoOcultaParent.mkdirs();
            }
            String nameArchivooculto = VideoOculta.getAbsolutePath() + rutaVideo;
            CopiarArchivos(rutaVideo, nameArchivooculto);
            DeleteVideo(rutaVideo, context);
        }catch (Exception e){

        }

    }

    /**
     * Copies byte for byte in 1024-byte chunks. The target is created, or truncated if it already
     * exists. A failed copy throws, so HideImage and HideVideo keep the original.
     */
    public static void CopiarArchivos(String NameArchivoOriginal, String NameArhivoExportar) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            File arhivoOriginal = new File(NameArchivoOriginal);
            File archivoExportar = new File(NameArhivoExportar);
            in = new FileInputStream(arhivoOriginal);
            out = new FileOutputStream(archivoExportar);

            // The buffer size only affects speed; each write uses the count the read returned, so
            // the last partial chunk is written without padding.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            // Closing in finally releases the streams even when a read or write throws, and the
            // exception still propagates to the caller.
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Decides by the lowercased file-name suffix only and never reads the contents; a name with no
     * matching suffix returns false.
     */
    public static boolean isImageOculta(File file) {
        String[] extensions = new String[] {
                ".jpg", ".png", ".gif",".jpeg",
                ".bmp", ".webp", ".tiff", ".git"
        };
        for (final String ext : extensions) {
            if (file.getName().toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same suffix list and test as isVideo.
     */
    public static boolean isVideoOculto(File file){
        String[] extensions = new String[] {
                ".3gp", ".mp4", ".ts",
                ".webm", ".mkv", ".avi",
                ".flv", ".swf", ".mov",
                ".wmv"
        };
        for (final String ext : extensions) {
            if (file.getName().toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Suffix test on the lowercased name, so CLIP.MP4 becomes clip.mp4 and matches .mp4.
     */
    public static boolean isVideo(File file) {
        String[] extensions = new String[] {
                ".3gp", ".mp4", ".ts",
                ".webm", ".mkv", ".avi",
                ".flv", ".swf", ".mov",
                ".wmv"
        };
        for (final String ext : extensions) {
            if (file.getName().toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Suffix test on the lowercased name, so photo.JPEG becomes photo.jpeg and matches .jpeg.
     */
    public static boolean isImage(File file) {
        String[] extensions = new String[] {
                ".jpg", ".png", ".gif",".jpeg",
                ".bmp", ".webp", ".tiff"
        };
        for (final String ext : extensions) {
            if (file.getName().toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Request code passed to requestPermissions; the grant result comes back to the activity's
     * onRequestPermissionsResult with this code.
     */
    public static final int MY_PERMISSIONS_ = 0;

    /**
     * On Android 6.0 and later, collects whichever of the two contacts permissions are not yet
     * granted and, if any are missing, shows an explanation dialog whose button starts the system
     * request. Below 6.0, or when both are granted, it does nothing; exceptions are swallowed.
     */
    public static void VerificarSolicitarPermisos(final Context context, final Activity activity){
        try{
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){

                    final ArrayList<String> permisos= new ArrayList<>();
                    if ((ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)) {
                        permisos.add(Manifest.permission.READ_CONTACTS);
                    }if ((ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED)) {
                        permisos.add(Manifest.permission.WRITE_CONTACTS);
                    }

                    if (permisos.size() > 0){
                        final ViewDialog alert = new ViewDialog(R.drawable.ic_warning_black_24dp, context, activity, context.getString(R.string.SoliPermiso));
                        alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dialog.dismiss();
                                // The captured list is copied into an array at click time because
                                // requestPermissions takes a String array.
                                String[] PERMISOSARRAY= new String[permisos.size()];
                                for (int i=0; i<permisos.size(); i++){
                                    PERMISOSARRAY[i]= permisos.get(i);
                                }
                                ActivityCompat.requestPermissions(activity, PERMISOSARRAY, MY_PERMISSIONS_);
                            }
                        });
                        alert.showDialog();
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Only checks the two storage permissions and never requests them; returns true when both are
     * granted or the device is below Android 6.0.
     */
    public static boolean VerificarTienePermiso(Context context){
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
            ArrayList<String> permisos= new ArrayList<>();
            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                permisos.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }if ((ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                permisos.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (permisos.size() > 0){
                return false;
            }else {
                return true;
            }
        }else{
            return true;
        }
    }

    /**
     * Shows a one-button notice dialog whose button only closes it.
     */
    public static void AlertDialogAviso(Activity activity, String msg, int icon, Context context){
        final ViewDialog alert = new ViewDialog(icon, context, activity, msg);
        alert.dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dialog.dismiss();
            }
        });
        alert.showDialog();
    }

    public static void ComparteImagenes(Context context, ArrayList<String> RutaImagenes){
        try {
            ArrayList<Uri> uris = new ArrayList<>();
            for (int i = 0; i < RutaImagenes.size(); i++){
                uris.add(Uri.fromFile(new File(RutaImagenes.get(i))));
            }
            // Same VM policy change as in comparteImage, applied before the chooser starts.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uris);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(
                    Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }catch (Exception e){
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public static void PedirCompra(final Context context, final Activity activity) {
        //Este metodo pedirá continuamente la compra segun está programado para eliminar publicidad en la app
        if (AumentarEventosCompras(context)) {
            final ViewDialog alert = new ViewDialog(R.drawable.ic_ads_no, context, activity, context.getString(R.string.eliminarADS));
            alert.CancelIsVisible(true);
            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dialog.dismiss();
                    Compras.RealizarCompras(context, activity);
                }
            });
            alert.showDialog();
        }
    }

    /**
     * Keeps the counter as a string under NumeroAccionCompras in ficheroconfiguracion, defaulting
     * to 1. Trace with eventosPedirCompras 4: the first call reads 1, writes 2 and returns false;
     * the next writes 3 and returns false; the third reaches 4, resets the stored value to 0 and
     * returns true; later calls go 1, 2, 3, then true again. While ManejadorADS.ComproNoADS is
     * true the counter only climbs and this never returns true. A stored value that fails to parse
     * ends in the outer catch and returns false.
     */
    public static boolean AumentarEventosCompras(Context context) {
        boolean pedircompra = false;
        try {
            SharedPreferences myPref = context.getSharedPreferences("ficheroconfiguracion", Context.MODE_PRIVATE);
            SharedPreferences.Editor editarmypref = myPref.edit();
            String getnumeroAccionCompras = myPref.getString("NumeroAccionCompras", "1");
            int auxnumeroAccionCompras = Integer.parseInt(getnumeroAccionCompras);
            int operacion = auxnumeroAccionCompras + 1;
            if (operacion < ManejadorGeneral.eventosPedirCompras || ManejadorADS.ComproNoADS) {
                editarmypref.putString("NumeroAccionCompras", "" + operacion);
                editarmypref.commit();
            } else {
                pedircompra = true;
                try {
                    editarmypref.putString("NumeroAccionCompras", "0");
                    editarmypref.commit();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return pedircompra;
    }

}
