package com.drarirex.amcompany.hidecontacts.Manejadores;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Interstitial for the screens outside the lock: counts the action, loads an ad only when one is
 * due and shows it once loaded. Every call is also an event for the no-ads purchase prompt.
 */
public class InterstitialAdS {

    public static void MostrarADS(final Context context, final Activity activity) {
        ManejadorADS.AumentarAccion(context);
        if (ManejadorADS.CorrespondeAnuncio(context)) {
            final InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(ManejadorADS.idAnuncioGrande);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    ManejadorADS.MostrarAnuncioSiCorresponde(context, interstitialAd, activity);
                }

                @Override
                public void onAdOpened() {
                    // La siguiente entrada por la pantalla de bloqueo no muestra su anuncio
                    ManejadorADS.mostroAdsPos = true;
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        ManejadorGeneral.PedirCompra(context, activity);
    }
}
