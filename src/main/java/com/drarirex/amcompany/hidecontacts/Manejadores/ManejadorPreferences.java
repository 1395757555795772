/*
 * Thin wrappers over private SharedPreferences files: a generic string save and read against any
 * file name, plus a dedicated flag that selects the real or fake profile. The string constants are
 * only file and key names. GuardarMemoriaVirtual and ConsultarMemoriaInterna take the file name as
 * their last argument, while GuardarSeccionIsReal and ConsultarPerfilIsReal always use
 * archivoSeccion with the key variablePerfilIsFalso.
 */
package com.drarirex.amcompany.hidecontacts.Manejadores;

import android.content.Context;
import android.content.SharedPreferences;

public class ManejadorPreferences {

    public static String archivoSeccion = "FicheroSeccion";
    public static String archivoSeguridad = "FicheroSeguridad";

    /**
     * Key names come in pairs, one for the real profile and one with the Falso suffix for the fake
     * profile.
     */
    public static String variableCalculadora = "passCal";
    public static String variablePin = "passPin";
    public static String variablePatron = "passPatron";

    public static String variableCalculadoraFalso = "passCalFalso";
    public static String variablePinFalso = "passPinFalso";
    public static String variablePatronFalso = "passPatronFalso";


    public static String variablePassConfigurable = "PassConfigurada";
    public static String variablePerfilIsFalso = "PerfilFalo";

    /**
     * commit writes to disk before returning, so a read made right after sees the new value.
     */
    public static void GuardarMemoriaVirtual(Context context, String variable, String codigo, String ArchivoAGuardar) {
        SharedPreferences preferencias = context.getSharedPreferences(ArchivoAGuardar, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();
        editor.putString(variable, codigo);
        editor.commit();
    }

    public static String ConsultarMemoriaInterna(Context context, String variable, String ValorPorDefecto, String ArchivoRecuperar) {
        SharedPreferences preferencias = context.getSharedPreferences(ArchivoRecuperar, Context.MODE_PRIVATE);
        String result = preferencias.getString(variable, ValorPorDefecto);
        return result;
    }

    /**
     * Stores the profile marker exactly as given; ConsultarPerfilIsReal treats only the string S
     * as the real profile.
     */
    public static void GuardarSeccionIsReal(Context context, String Seccion){
        SharedPreferences preferencias = context.getSharedPreferences(archivoSeccion, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();
        editor.putString(variablePerfilIsFalso, Seccion);
        editor.commit();
    }

    /**
     * Defaults to S, so the real profile is active until a different value is saved; the
     * comparison is case-sensitive, so s or any other string selects the fake profile.
     */
    public static boolean ConsultarPerfilIsReal(Context context){
        SharedPreferences preferencias = context.getSharedPreferences(archivoSeccion, Context.MODE_PRIVATE);
        String result = preferencias.getString(variablePerfilIsFalso, "S");
        if (result.equals("S")){
            return true;
        }else{
            return false;
        }
    }


}
