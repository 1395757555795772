package com.drarirex.amcompany.hidecontacts.Manejadores;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Interstitial counting. Every user action raises a counter kept as a string in
 * "ficheroconfiguracion"; once it reaches eventosMostrarAnuncio a loaded interstitial is shown
 * and the count starts again. Nothing is shown after the no-ads purchase.
 */
public class ManejadorADS {

    /**
     * Set by Compras.CargarEstatusCompra. While true no banner or interstitial is requested.
     */
    public static boolean ComproNoADS = false;

    /**
     * Set when an interstitial was just shown outside the lock screens, so the next unlock skips
     * its own ad once.
     */
    public static boolean mostroAdsPos = false;

    //Id de prueba del anuncio intersticial
    public static String idAnuncioGrande = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Actions counted between two interstitials.
     */
    public static int eventosMostrarAnuncio = 3;

    public static void AumentarAccion(Context context) {
        try {
            int acciones = Integer.parseInt(ManejadorPreferences.ConsultarMemoriaInterna(context, "NumeroAccionADS", "0", "ficheroconfiguracion"));
            ManejadorPreferences.GuardarMemoriaVirtual(context, "NumeroAccionADS", "" + (acciones + 1), "ficheroconfiguracion");
        } catch (Exception e) {
        }
    }

    public static boolean CorrespondeAnuncio(Context context) {
        try {
            return !ComproNoADS && Integer.parseInt(ManejadorPreferences.ConsultarMemoriaInterna(context, "NumeroAccionADS", "0", "ficheroconfiguracion")) >= eventosMostrarAnuncio;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows the interstitial only when it is due and has loaded; the count starts again once it
     * was shown.
     */
    public static void MostrarAnuncioSiCorresponde(Context context, InterstitialAd interstitialAd, Activity activity) {
        if (CorrespondeAnuncio(context) && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            ManejadorPreferences.GuardarMemoriaVirtual(context, "NumeroAccionADS", "0", "ficheroconfiguracion");
        }
    }
}
